/*
 * A shared function object that pairs its two arguments into a Pair.
 */
package kotlinx.coroutines.channels

object ChannelsKt_ChannelsCommonZipClosure : Function2<Any?, Any?, Pair<Any?, Any?>> {
    operator override fun invoke(p1: Any?, p2: Any?) = p1 to p2
}
