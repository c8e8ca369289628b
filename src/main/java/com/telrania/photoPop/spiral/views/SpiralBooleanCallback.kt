/*
 * One shared callback that accepts a Boolean and ignores it.
 */
package com.telrania.photoPop.spiral.views

object SpiralBooleanCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {

    }
}
