/*
 * Boolean callback whose invoke ignores its result and does nothing.
 */
package com.telrania.photoPop.collage.views

internal object OnCreateBooleanIgnorer : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {

    }
}
