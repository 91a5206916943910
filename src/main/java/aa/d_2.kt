/*
 * Builds a Handler whose messages are asynchronous on a given Looper, and wraps one for the main
 * looper as a coroutine dispatcher kept in a private top-level value. From API 28 it calls
 * Handler.createAsync by reflection. Below that it uses the hidden (Looper, Callback, Boolean)
 * constructor, or a plain Handler if that constructor is absent. The dispatcher is built once when
 * the file's class loads, and any failure leaves it null.
 */
@file:JvmName("d_2")

package aa

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

@Volatile
private var choreographer: Choreographer? = null
private val handlerContext: HandlerDispatcher? = run {
    var context: HandlerDispatcher? = null
    try {
        context = a(Looper.getMainLooper()).asCoroutineDispatcher()
    } catch (ignored: Throwable) {
    }
    context
}

fun a(looper: Looper): Handler {
    return if (Build.VERSION.SDK_INT >= 28) {
        val method = Handler::class.java.getDeclaredMethod(
            "createAsync",
            Looper::class.java
        )
        method.invoke(null, looper) as Handler
    } else  {
        val ctor: Constructor<Handler>
        try {
            ctor = Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
        } catch (e: NoSuchMethodException) {
            // Hidden constructor absent. Fall back to non-async constructor.
            return Handler(looper)
        }

        // The null callback sends messages to handleMessage, and true marks the handler
        // asynchronous.
        ctor.newInstance(looper, null, true)
    }

}
