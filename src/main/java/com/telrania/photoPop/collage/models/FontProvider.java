/*
 * Maps a fixed set of display font names to .ttf files in the app's assets and loads each Typeface
 * lazily. The first request for a name reads the file and caches the Typeface by name, and later
 * requests return that same object. The list of names is taken from the map's keys once, in the
 * constructor, so its order follows HashMap iteration, not the order the entries are added. The
 * default name "Helvetica" has no file entry, so getTypeface returns the system default for it.
 */
package com.telrania.photoPop.collage.models;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontProvider {
    private static final String DEFAULT_FONT_NAME = "Helvetica";
    /**
     * Cache of loaded typefaces keyed by font name; it starts empty and fills on demand.
     */
    private final Map<String, Typeface> typefaces;
    private final List<String> fontNames;
    /**
     * Keys are the names shown to users; each value is the asset file name, which here is the key
     * plus ".ttf", spaces included.
     */
    private final Map<String, String> fontNameToTypefaceFile;
    private final Resources resources;

    public FontProvider(Resources resources) {
        this.resources = resources;
        typefaces = new HashMap<String, Typeface>();
        fontNameToTypefaceFile = new HashMap<String, String>();
        fontNameToTypefaceFile.put("Eutemia", "Eutemia.ttf");
        fontNameToTypefaceFile.put("Grinched", "Grinched.ttf");
        fontNameToTypefaceFile.put("Libertango", "Libertango.ttf");
        fontNameToTypefaceFile.put("MetalMacabre", "MetalMacabre.ttf");
        fontNameToTypefaceFile.put("ParryHotter", "ParryHotter.ttf");
        fontNameToTypefaceFile.put("TheGodfather_v2", "TheGodfather_v2.ttf");
        fontNameToTypefaceFile.put("akaDora", "akaDora.ttf");
        fontNameToTypefaceFile.put("AcmeRegular", "AcmeRegular.ttf");
        fontNameToTypefaceFile.put("AdineKirnberg", "AdineKirnberg.ttf");
        fontNameToTypefaceFile.put("Android Insomnia Regular", "Android Insomnia Regular.ttf");
        fontNameToTypefaceFile.put("Brewsky", "Brewsky.ttf");
        fontNameToTypefaceFile.put("Cheri", "Cheri.ttf");
        fontNameToTypefaceFile.put("FerroRosso", "FerroRosso.ttf");
        fontNameToTypefaceFile.put("FunBear", "FunBear.ttf");
        fontNameToTypefaceFile.put("Hursheys", "Hursheys.ttf");
        fontNameToTypefaceFile.put("Insanibc", "Insanibc.ttf");
        fontNameToTypefaceFile.put("Justus-Bold", "Justus-Bold.ttf");
        fontNameToTypefaceFile.put("KoolBean", "KoolBean.ttf");
        fontNameToTypefaceFile.put("LucidaCalligraphy-Italic", "LucidaCalligraphy-Italic.ttf");
        fontNameToTypefaceFile.put("Montserrat-Bold", "Montserrat-Bold.ttf");
        fontNameToTypefaceFile.put("Mouser", "Mouser.ttf");
        fontNameToTypefaceFile.put("Neon", "Neon.ttf");
        fontNameToTypefaceFile.put("Outwrite", "Outwrite.ttf");
        fontNameToTypefaceFile.put("Ruthie", "Ruthie.ttf");
        fontNameToTypefaceFile.put("walshes", "walshes.ttf");
        fontNameToTypefaceFile.put("waltograph42", "waltograph42.ttf");
        fontNameToTypefaceFile.put("Water Park", "Water Park.ttf");
        fontNameToTypefaceFile.put("Oswald-Bold", "Oswald-Bold.ttf");
        fontNameToTypefaceFile.put("Pacifico", "Pacifico.ttf");
        fontNameToTypefaceFile.put("CaviarDreams", "CaviarDreams.ttf");
        fontNameToTypefaceFile.put("AmaticSC-Regular", "AmaticSC-Regular.ttf");
        // A copy of the keys taken once; the map is not changed after this, so the list stays
        // complete.
        fontNames = new ArrayList<String>(fontNameToTypefaceFile.keySet());
    }

    public Typeface getTypeface(final String fontName) {
        // Null or empty names, and names with no file (the default name among them), fall back to
        // the system default typeface without touching the cache.
        if (TextUtils.isEmpty(fontName) || !fontNameToTypefaceFile.containsKey(fontName)) {
            return Typeface.DEFAULT;
        }

        // A null entry means this name has not been loaded yet, so each file is read from assets
        // at most once.
        if (typefaces.get(fontName) == null) {
            typefaces.put(fontName, Typeface.createFromAsset(resources.getAssets(), fontNameToTypefaceFile.get(fontName)));
        }
        return typefaces.get(fontName);
    }

    public List<String> getFontNames() {
        // Returns the same list object each time, so a change made by one caller is seen by all
        // later callers.
        return fontNames;
    }

    public String getDefaultFontName() {
        return DEFAULT_FONT_NAME;
    }
}
