// AppUtils helpers that call obfuscated members no served library has (gms measurement zzfu/zzbl/zzh,
// play-core tasks.i_2, RecyclerView.z()). Moved here unchanged; this file stays out of the build (see README).
package app.support.util

import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.measurement.zzbl
import com.google.android.gms.internal.measurement.zzh
import com.google.android.gms.measurement.internal.zzfu
import com.google.android.play.core.internal.ag
import com.google.android.play.core.tasks.i_2

fun logWarningMessage(service: zzfu, message: String?) {
	service.zzau().zzb().zza(message)
}

fun logErrorMessage(service: zzfu, message: String?) {
	service.zzau().zze().zza(message)
}

fun logInfoMessage(service: zzfu, message: String?) {
	service.zzau().zzk().zza(message)
}

/**
 * The message and args go to the dispatcher first; the returned task is a fresh one that carries
 * no result of that call.
 */
fun dispatchAndCreateTask(dispatcher: ag, message: String?, args: Array<out Any?>): i_2<Any?> {
	dispatcher.d(message, *args)
	return i_2()
}

/**
 * Returns the whole builder's text, so anything already in child comes back too.
 */
fun appendViewInfo(recyclerView: RecyclerView, child: StringBuilder): String {
	child.append(recyclerView.z())
	return child.toString()
}

/**
 * The log call comes first, so an index out of range throws only after it has run.
 */
fun logAndGetListItem(kind: zzbl, i: Int, items: List<*>, index: Int): Any? {
	zzh.zza(kind.name, i, items)
	return items[index]
}
