/*
 * Converts dp to pixels using the system display density, rounded to nearest; at density 2.75, 10
 * dp gives 28 px.
 */
package binding;

import android.content.res.Resources;

/**
 * 尺寸换算
 */
public class DensityUtil {

    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
