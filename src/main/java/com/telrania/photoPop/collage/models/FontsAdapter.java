/*
 * Binds a list of font names to the rows of the font dialog's list. Each row reuses a recycled
 * view when one is given and sets its label in the Typeface that FontProvider returns for that
 * name.
 */
package com.telrania.photoPop.collage.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrania.photoPop.R;

import java.util.List;

/** The font list of the font dialog: each row shows a font's name in that font. */
public class FontsAdapter extends ArrayAdapter<String> {
    private final LayoutInflater inflater;
    private final FontProvider fontProvider;

    public FontsAdapter(Context context, List<String> fontNames, FontProvider fontProvider) {
        super(context, 0, fontNames);
        this.inflater = LayoutInflater.from(context);
        this.fontProvider = fontProvider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates item_font only when the list offers no recycled row. Passing parent with false
        // gives the row its layout params without attaching it.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_font, parent, false);
        TextView tvFontName = row.findViewById(R.id.tvFontName);
        String fontName = getItem(position);
        tvFontName.setText(fontName);
        tvFontName.setTypeface(fontProvider.getTypeface(fontName));
        return row;
    }
}
