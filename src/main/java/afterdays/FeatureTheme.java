/*
 * Holds a feature's id, title and description, plus a primary and accent colour pair derived from
 * a theme colour by applyTheme. It is Serializable so it can travel in fragment arguments.
 */
package afterdays;

import com.valdarex.hlc.base.application.HlcApplication;

import app.util.BitmapUtils;

import java.io.Serializable;

public final class FeatureTheme implements Serializable {

    public FeatureTheme(int id, String title, String subtitle) {
        featureId = id;
        this.title = title;
        description = subtitle;
    }

    public void applyTheme(int refColor) {
        HlcApplication app = HlcApplication.getInstance();
        // Without an application instance the colours stay unchanged, at zero if applyTheme never
        // ran before.
        if (app == null) {
            return;
        }

        primaryColor = app.getThemeColor(refColor);
        // In dark theme the theme colour becomes the accent and the primary is that colour scaled
        // by 0.8; in light theme the theme colour is the primary and the accent is its 0.85 shade.
        if (app.isDarkTheme()) {
            accentColor = primaryColor;
            primaryColor = BitmapUtils.scaleColor(primaryColor, 0.8f);
        } else {
            accentColor = BitmapUtils.shadeColor(primaryColor, 0.85f);
        }
    }


    public int featureId;
    public String title, description;
    public int primaryColor;
    public int accentColor;
}
