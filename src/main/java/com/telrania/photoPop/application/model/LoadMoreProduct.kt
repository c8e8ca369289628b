/*
 * Asks the content server (Parse) for the first "AppSettings" row whose appId is this app's
 * package. It then hands that row, or null on any query error, to the OnProductLoaded listener.
 */
package com.telrania.photoPop.application.model

import android.content.Context
import com.parse.ParseObject
import com.parse.ParseQuery
import com.telrania.photoPop.application.presenter.OnProductLoaded

/** Loads the app's "AppSettings" row (its subscriptions) from the content server. */
class LoadMoreProduct {

    fun loadMoreProduct(context: Context, onProductLoaded: OnProductLoaded) {
        val query = ParseQuery.getQuery<ParseObject>("AppSettings")
        query.selectKeys(listOf("appId", "appSettings"))
        query.whereEqualTo("appId", "com.telrania.photoPop")
        // The query runs off the main thread, and the callback fires once with either a row or an
        // exception.
        query.getFirstInBackground { parseObject, e ->
            onProductLoaded.onProductLoaded(if (e == null) parseObject else null)
        }
    }
}
