/*
 * setAll overwrites every slot with one element; toListPair groups items in twos and pairs a final
 * odd item with null.
 */
package lanretra.com.liangpinhezi.util

fun <T> ArrayList<T>.setAll(elem: T) = (0 until size).forEach { set(it, elem) }

fun <T> List<T>.toListPair(): List<Pair<T, T?>> {
    val list = mutableListOf<Pair<T, T?>>()
    (0 until size step 2).forEach {
        list += if (it + 1 >= size) {
            this[it] to null
        } else {
            this[it] to this[it + 1]
        }
    }
    return list
}
