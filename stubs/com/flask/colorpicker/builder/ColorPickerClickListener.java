// Stand-in for the colour picker library com.flask.colorpicker, which no registry serves: the dialog's OK listener.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    /** {@code allColors} holds the picked colours: here the one {@code selectedColor}. */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
