/*
 * Lists this week's hot information items for the selected school. The url asks for hot items of
 * the URL-encoded school, and analyseData turns a JSON array reply into Information objects passed
 * to the callback. InformationAdapter renders the data list, and a tap opens the detail view for
 * the matching item.
 */
package lanretra.com.liangpinhezi.information

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.alibaba.fastjson.JSON

import lanretra.com.liangpinhezi.model.information.Information
import lanretra.com.liangpinhezi.singleton.SchoolUtil
import lanretra.com.liangpinhezi.ui_fragment.SingleListFragment
import lanretra.com.liangpinhezi.util.startInformationDetail
import lanretra.com.liangpinhezi.util.toUrlEncoder

class InformationHot : SingleListFragment<Information>() {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes data, the same list that dataAdapter wraps, so the tapped row maps to
        // its own item.
        this.context.startInformationDetail(data[position])
    }

    override val title: String get() {
        return "本周热闻"
    }

    override fun dataAdapter(): ArrayAdapter<Information> {
        return InformationAdapter(activity, 0, data)
    }

    override val url: String get() {
        // Encoding the school name keeps spaces or non-ASCII characters valid inside the query
        // string.
        return "https://api.campus.example/information?school=${SchoolUtil.instance.school.toUrlEncoder()}&hot=true"
    }

    override fun analyseData(it: String, get: (List<Information>) -> Unit) {
        // parseArray expects the reply to be a JSON array of Information objects.
        val fromJson = JSON.parseArray(it, Information::class.java)
        get.invoke(fromJson)
    }
}
