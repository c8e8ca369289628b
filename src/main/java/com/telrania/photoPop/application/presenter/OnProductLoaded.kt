package com.telrania.photoPop.application.presenter

import com.parse.ParseObject

/** Told the "AppSettings" row of the content server once it is loaded (null when it could not be). */
interface OnProductLoaded {
    /**
     * parseObject is null whenever the row could not be loaded; check it before reading fields.
     */
    fun onProductLoaded(parseObject: ParseObject?)
}
