/*
 * Plain holder that fastjson fills from a push payload. Each field is nullable and defaults to
 * null.
 */
package lanretra.com.liangpinhezi.receiver_message

class ReceiverData {
    var type: String? = null
    var message: String? = null
    var title: String? = null
    var alert: String? = null

    override fun toString(): String {
        return "ReceiverData(type=$type, message=$message, title=$title, alert=$alert)"
    }
}
