// Some helpers below call library members that are not public in Kotlin.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")
@file:JvmName("AppUtils")

package app.support.util

import android.graphics.Canvas
import android.os.Bundle
import android.os.Parcel
import androidx.fragment.app.Fragment
import com.fasterxml.jackson.core.JsonGenerator
import com.google.android.gms.dynamic.IObjectWrapper
import com.jallazo.inblue.utils.sdk.LogManager.LogManager
import java.io.IOException
import kotlin.jvm.internal.InlineMarker
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed
import kotlinx.coroutines.flow.noImpl
import org.spongycastle.asn1.ASN1EncodableVector
import org.spongycastle.asn1.ASN1ObjectIdentifier
import org.spongycastle.asn1.ASN1Sequence
import org.spongycastle.asn1.ASN1TaggedObject
import org.spongycastle.asn1.DERSequence
import org.spongycastle.crypto.CipherParameters

/**
 * Appends to whatever sb already holds and returns the whole buffer as a String, so earlier text
 * is part of the result; a null suffix is written as "null", and the other appending helpers below
 * behave the same way.
 */
fun appendLongAndString(sb: StringBuilder, value: Long, suffix: String?): String {
	sb.append(value)
	sb.append(suffix)
	return sb.toString()
}

fun appendObjectAndString(sb: StringBuilder, value: Any?, suffix: String?): String {
	sb.append(value)
	sb.append(suffix)
	return sb.toString()
}

fun appendTwoStrings(sb: StringBuilder, first: String?, second: String?): String {
	sb.append(first)
	sb.append(second)
	return sb.toString()
}

fun appendThreeStrings(sb: StringBuilder, first: String?, second: String?, third: String?): String {
	sb.append(first)
	sb.append(second)
	sb.append(third)
	return sb.toString()
}

fun appendOidAndString(sb: StringBuilder, oid: ASN1ObjectIdentifier?, suffix: String?): String {
	sb.append(oid)
	sb.append(suffix)
	return sb.toString()
}

/**
 * Only the element count is appended: for a sequence of three elements and a buffer holding
 * "size=", the result is "size=3".
 */
fun appendSequenceSize(seq: ASN1Sequence, sb: StringBuilder): String {
	sb.append(seq.size())
	return sb.toString()
}

fun appendTagNumber(ato: ASN1TaggedObject, sb: StringBuilder): String {
	sb.append(ato.tagNo)
	return sb.toString()
}

/**
 * Appends the runtime class name of parameters, not the declared CipherParameters type, so a
 * subclass yields its own fully qualified name.
 */
fun appendParameterClassName(parameters: CipherParameters, sb: StringBuilder): String {
	sb.append(parameters::class.java.name)
	return sb.toString()
}

/**
 * Both pairs go into one Bundle, so if key1 equals key2 the second value replaces the first.
 */
fun createStringBundle(key1: String?, value1: String?, key2: String?, value2: String?): Bundle {
	val params = Bundle()
	params.putString(key1, value1)
	params.putString(key2, value2)
	return params
}

fun newBuilderWithChar(c: Char): StringBuilder {
	return StringBuilder().append(c)
}

fun newBuilderWithString(s: String?): StringBuilder {
	return StringBuilder().append(s)
}

fun newBuilderWithStringIntString(prefix: String?, value: Int, suffix: String?): StringBuilder {
	return StringBuilder().append(prefix).append(value).append(suffix)
}

/**
 * Parts are appended in argument order with no separators, so ("x=", 7, "+", 2, ";") builds
 * "x=7+2;".
 */
fun newBuilderFromFiveParts(prefix: String?, result: Int, op: String?, lhs: Int, suffix: String?): StringBuilder {
	return StringBuilder().append(prefix).append(result).append(op).append(lhs).append(suffix)
}

fun newBuilderWithTwoStrings(key: String?, value: String?): StringBuilder {
	return StringBuilder().append(key).append(value)
}

fun newBuilderWithThreeStrings(key: String?, value: String?, state: String?): StringBuilder {
	return StringBuilder().append(key).append(value).append(state)
}

/**
 * Stores the caller's ops list under poppedIndex, replacing any earlier list for that key, then
 * starts a fresh list with the given initial capacity whose first element is opRepresentation; the
 * local ops shadows the parameter, so the stored list is left unchanged.
 */
fun putNewListAndAddString(
	poppedIndex: Int,
	results: HashMap<Int, ArrayList<String>>,
	ops: ArrayList<String>,
	opsReserveCapacity: Int,
	opRepresentation: String,
): ArrayList<String> {
	results[poppedIndex] = ops
	val ops = ArrayList<String>(opsReserveCapacity)
	ops.add(opRepresentation)
	return ops
}

/**
 * Unlike putNewListAndAddString, opRepresentation goes into ops while node, not ops, is what gets
 * stored under poppedIndex; the returned list is empty and only pre-sized.
 */
fun addAndPutNewList(
	ops: ArrayList<String>,
	opRepresentation: String,
	poppedIndex: Int,
	results: HashMap<Int, ArrayList<String>>,
	node: ArrayList<String>,
	opsReserveCapacity: Int,
): ArrayList<String> {
	ops.add(opRepresentation)
	results[poppedIndex] = node
	return ArrayList<String>(opsReserveCapacity)
}

/**
 * Any list already mapped to key is replaced, and a LinkedHashMap keeps that key at its original
 * insertion position, so iteration order does not change.
 */
fun createListInLinkedMap(map: LinkedHashMap<Any, ArrayList<Any>>, key: Any): ArrayList<Any> {
	val result = ArrayList<Any>()
	map[key] = result
	return result
}

fun createListInMap(map: MutableMap<Any, ArrayList<Any>>, key: Any): ArrayList<Any> {
	val result = ArrayList<Any>()
	map[key] = result
	return result
}

/**
 * The parcel is recycled right after one strong binder is read from it, so the caller must not use
 * it afterwards.
 */
fun readWrapperFromParcel(parcel: Parcel): IObjectWrapper? {
	val wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
	parcel.recycle()
	return wrapper
}

/**
 * Writes the field name and opens a JSON array but does not close it; the caller writes each
 * element from the returned iterator and then must call writeEndArray.
 */
@Throws(IOException::class)
fun <T> writeFieldArrayAndIterate(generator: JsonGenerator, key: String, value: ArrayList<out T>): Iterator<T> {
	generator.writeFieldName(key)
	generator.writeStartArray()
	return value.iterator()
}

// noImpl() always throws, so the returned exception is never reached.
fun noImplException(): KotlinNothingValueException {
	noImpl()
	return KotlinNothingValueException()
}

/**
 * The elements collected in seq are wrapped as one DER sequence appended to v, and a fresh empty
 * vector is returned for gathering the next group; seq itself is not cleared.
 */
fun addSequenceToVector(seq: ASN1EncodableVector, v: ASN1EncodableVector): ASN1EncodableVector {
	v.add(DERSequence(seq))
	return ASN1EncodableVector()
}

/**
 * restoreToCount pops the canvas save stack back to saveCount; i and t are only handed to the
 * InlineMarker calls around it.
 */
fun restoreCanvasSafely(i: Int, canvas: Canvas, saveCount: Int, t: Int) {
	InlineMarker.finallyStart(i)
	canvas.restoreToCount(saveCount)
	InlineMarker.finallyEnd(t)
}

/**
 * errorState is passed to cancelConsumed as the cause; i and t are only handed to the InlineMarker
 * calls around it.
 */
fun cancelChannelConsumed(i: Int, channel: ReceiveChannel<*>, errorState: Throwable?, t: Int) {
	InlineMarker.finallyStart(i)
	channel.cancelConsumed(errorState)
	InlineMarker.finallyEnd(t)
}

/**
 * Linear map: with value 3, origin 1, height 2 and bottom 10 the result is (3 - 1) * 2 + 10 = 14.
 */
fun scaleAndOffset(value: Float, origin: Float, height: Float, bottom: Float): Float {
	return (value - origin) * height + bottom
}

/**
 * Plain Int addition, so a sum past Int.MAX_VALUE wraps to a negative number without an error.
 */
fun sumFourInts(year: Int, month: Int, day: Int, time: Int): Int {
	return year + month + day + time
}

/**
 * The element is read before block runs, so an index outside the array throws and block is never
 * called; the same holds for the other invokeWith helpers.
 */
fun invokeWithUIntAt(uIntArray: UIntArray, i: Int, block: (UInt) -> Any?): Any? {
	return block(uIntArray[i])
}

fun appendStringCharString(res: StringBuilder, prefix: String?, c: Char, suffix: String?) {
	res.append(prefix).append(c).append(suffix)
}

fun invokeWithULongAt(uLongArray: ULongArray, i: Int, block: (ULong) -> Any?): Any? {
	return block(uLongArray[i])
}

fun appendFourStrings(res: StringBuilder, prefix: String?, lhs: String?, op: String?, rhs: String?) {
	res.append(prefix).append(lhs).append(op).append(rhs)
}

/**
 * The new array has the runtime component type of elements, not its declared type, and length
 * sizeHint with every slot null; a negative sizeHint throws NegativeArraySizeException, and the
 * caller must cast the Any result.
 */
fun newArrayOfSameType(elements: Array<out Any?>, sizeHint: Int): Any {
	return java.lang.reflect.Array.newInstance(elements::class.java.componentType, sizeHint)
}

fun invokeWithUShortAt(uShortArray: UShortArray, i: Int, block: (UShort) -> Any?): Any? {
	return block(uShortArray[i])
}

/**
 * A null exception message is appended as "null", and the whole buffer, including anything already
 * in message, is logged under the tag str.
 */
fun logExceptionMessage(e: Throwable, message: StringBuilder, str: String?) {
	message.append(e.message)
	LogManager.e(str, message.toString())
}

/**
 * capacity only sizes the initial buffer, which grows as needed; a negative capacity throws
 * NegativeArraySizeException.
 */
fun buildStringWithCapacity(capacity: Int, s: String?, a: Int): String {
	return StringBuilder(capacity)
		.append(s)
		.append(a)
		.toString()
}

/**
 * Duplicates collapse, so the set grows by between zero and four entries.
 */
fun addFourToSet(set: HashSet<String>, a: String, b: String, c: String, d: String) {
	set.add(a)
	set.add(b)
	set.add(c)
	set.add(d)
}

fun appendIOExceptionMessage(i: java.io.IOException, sb: StringBuilder): String {
	sb.append(i.message)
	return sb.toString()
}

fun invokeWithCharAt(get:CharSequence, i: Int, block: (Char) -> Any?): Any? {
	return block(get[i])
}

fun appendExceptionMessage(e: Exception, message: StringBuilder): String {
	message.append(e.message)
	return message.toString()
}

fun invokeWithUByteAt(uByteArray: UByteArray, i: Int, block: (UByte) -> Any?): Any? {
	return block(uByteArray[i])
}

fun appendClassName(obj: Any, sb: StringBuilder): String {
	sb.append(obj::class.java.name)
	return  sb.toString()
}

fun appendClassNameAndString(obj: Any, sb: StringBuilder, s: String?): String {
	sb.append(obj::class.java.name);sb.append(s)
	return sb.toString()
}

/**
 * toUInt keeps the bits of uIntConverted, so a negative value wraps: 5u plus -1, read as
 * 4294967295u, gives 4u after overflow.
 */
fun addUInt(uInt: UInt, uIntConverted: Int): UInt {
	return uInt + uIntConverted.toUInt()
}

/**
 * String templates render a null string as "null", so (null, 4) gives "null4"; the concat helpers
 * below follow the same rule.
 */
fun concatStringInt(string: String?, int: Int): String {
	return "$string$int"
}

fun concatStringIntString(s:String?, i:Int, e:String?): String {
	return "$s$i$e"
}

fun concatStringIntStringInt(string1:String?, int1:Int, string2: String?, int2:Int): String {
	return "$string1$int1$string2$int2"
}

fun concatFiveParts(creator: String?, result: Int, value: String?, remaining: Int, value2: String?): String {
	return "$creator$result$value$remaining$value2"
}

fun concatStringLong(s:String?, millis:Long):String {
	return "$s$millis"
}

/**
 * fragment is rendered through its toString, or as "null" when absent.
 */
fun concatStringFragmentString(ex:String?, fragment: Fragment?, message: String?):String {
	return "$ex$fragment$message"
}

fun concatStringObject(s:String?, item:Any?):String {
	return "$s$item"
}

fun concatTwoStrings(s1:String?, s2:String?):String {
	return "$s1$s2"
}

fun concatThreeStrings(s1:String?, s2:String?, s3:String?):String {
	return "$s1$s2$s3"
}

fun appendStringAndSuffix(lhs: String, sb: StringBuilder, n: String?): String {
	sb.append(lhs); sb.append(n)
	return sb.toString()
}

/**
 * Adds i to the head position of elementData and wraps the sum into the backing array of head with
 * positiveMod; for a backing array of 8, head 6 and i 3, the sum 9 becomes 1.
 */
fun ringBufferIndex(elementData: ArrayDeque<Any?>, i: Int, head: ArrayDeque<Any?>): Int{
	return head.positiveMod(elementData.head + i)
}

fun appendIntAndChar(sb: StringBuilder, start: Int, c: Char): String{
	sb.append(start); sb.append(c)
	return sb.toString()
}

fun appendIntAndString(sb: StringBuilder, start: Int, c: String?): String{
	sb.append(start); sb.append(c)
	return sb.toString()
}
