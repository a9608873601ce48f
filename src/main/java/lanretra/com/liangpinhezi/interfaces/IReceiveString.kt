/*
 * Declares a single callback that receives one string value.
 */
package lanretra.com.liangpinhezi.interfaces

interface IReceiveString {
    fun onReceiveString(string:String)
}
