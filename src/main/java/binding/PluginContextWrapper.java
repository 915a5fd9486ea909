/*
 * Wraps a host Context so that code loaded from a plugin file sees the plugin's assets, resources,
 * theme and class loader. getAssets lazily builds an AssetManager pointed at the plugin file, and
 * getResources and getTheme build on it while keeping the host's display settings and theme
 * attributes. Layout inflation uses a cloned inflater bound to this wrapper; all other system
 * services stay the host's. Each derived object is created once and cached in a field.
 */
package binding;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import java.io.File;

/**
 * 插件化Context
 */

public class PluginContextWrapper extends ContextWrapper {
    private String resourcePrefix = "mod_";

    private Context hostContext;
    private File pluginFile;
    private ClassLoader pluginClassLoader;

    private AssetManager pluginAssets = null;
    private Resources pluginResources = null;
    private Resources.Theme pluginTheme = null;
    private LayoutInflater layoutInflater = null;

    public PluginContextWrapper(Context base, File pluginFile, ClassLoader classLoader) {
        super(base);
        this.hostContext = base;
        this.pluginFile = pluginFile;
        this.pluginClassLoader = classLoader;
    }

    @Override
    public AssetManager getAssets() {
        AssetManager assets = super.getAssets();
        try {
            if(pluginAssets==null){
                // addAssetPath is reached by reflection; if any step throws, the host assets are
                // returned and the cache is cleared, so the next call tries again.
                pluginAssets = AssetManager.class.newInstance();
                AssetManager.class.getMethod("addAssetPath", new Class[]{String.class}).invoke(pluginAssets, new Object[]{pluginFile.getAbsolutePath()});
            }
            assets = pluginAssets;
        } catch (Exception e) {
            e.printStackTrace();
            pluginAssets = null;
        }
        return assets;
    }
    @Override
    public ClassLoader getClassLoader() {
        return pluginClassLoader;
    }

    @Override
    public String getPackageResourcePath() {
        return pluginFile!=null?pluginFile.getAbsolutePath():super.getPackageResourcePath();
    }

    @Override
    public Resources getResources() {
        if(pluginResources==null){
            // Display metrics and configuration come from the host, so plugin resources resolve
            // for the current screen.
            pluginResources = new Resources(getAssets(), super.getResources().getDisplayMetrics(),super.getResources().getConfiguration());
        }
        return pluginResources;
    }

    @Override
    public Object getSystemService(String name) {
        Object systemService = super.getSystemService(name);
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {//服务为inflater时返回当前包的服务；
            if (layoutInflater == null) {
                // Cloning with this wrapper makes inflated layouts load their resources and
                // classes through the plugin.
                layoutInflater = ((LayoutInflater)systemService).cloneInContext(this);
            }
            return layoutInflater;
        } else {//否则调用原始的方式，此时，还是使用宿主的服务
            return systemService;
        }
    }

    @Override
    public Resources.Theme getTheme() {
        if (pluginTheme == null) {
            pluginTheme = getResources().newTheme();
            // Copies the host theme's attributes onto a theme created from the plugin resources.
            pluginTheme.setTo(super.getTheme());
        }
        return pluginTheme;
    }


}
