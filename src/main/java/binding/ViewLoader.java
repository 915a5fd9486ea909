/*
 * Inflates the three dialog layouts that DialogFactory uses, reading each XML file from the assets
 * directory rather than from layout resources.
 */
package binding;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;

import java.io.IOException;

public class ViewLoader {

    /**
     * Prefix joined to each file name when the file is opened through the AssetManager.
     */
    private static String assetDir = "assets/";

    public static View createEditView(Context context) {
        // try-with-resources closes the parser once inflation is done. An IOException while
        // opening is printed and turns into a null return.
        try (XmlResourceParser parser = context.getResources().getAssets().openXmlResourceParser(assetDir + "dialog_auth_info_edit.xml")) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root returns the layout's own root view with no parent, so its
            // layout_ params are not applied; the dialog windows use WRAP_CONTENT for their size.
            return inflater.inflate(parser, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static View createSelectView(Context context) {
        try (XmlResourceParser parser = context.getResources().getAssets().openXmlResourceParser(assetDir + "dialog_auth_info_select.xml")) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(parser, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static View createTipView(Context context) {
        try (XmlResourceParser parser = context.getResources().getAssets().openXmlResourceParser(assetDir + "dialog_game_addiction_tip.xml")) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(parser, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
