/*
 * Holds one key name and three page values: Buy, Info and Main.
 */
package lanretra.com.liangpinhezi.model.support

object FirstPage {
    val key = "pageKey"

    val Buy = "buy"
    val Info = "info"
    val Main = "main"
}
