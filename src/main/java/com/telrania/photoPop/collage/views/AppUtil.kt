package com.telrania.photoPop.collage.views

/**
 * Ad state shared by the screens. The ads (admobAds) show nothing here and go straight on, so
 * leaving the collage has no ad state to update.
 */
object AppUtil {
    /**
     * Does nothing; callers may call it at any time.
     */
    fun updateshowhideads() {
    }
}
