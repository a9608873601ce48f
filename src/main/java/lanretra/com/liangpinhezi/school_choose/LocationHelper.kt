/*
 * Gets one location fix from the app-wide location client and, if it succeeds, sends the address
 * and coordinates to a school lookup request. The returned schools fill the list, and tapping one
 * stores that school and closes the host activity. A failed fix or a failed request shows the fail
 * view instead. The listener removes itself on its first callback, so each call to
 * requestLocationSchool handles one fix.
 */
package lanretra.com.liangpinhezi.school_choose

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.application.ModificationApp
import lanretra.com.liangpinhezi.singleton.SchoolUtil
import lanretra.com.liangpinhezi.ui_fragment.RemainTaskFragment
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.toUrlEncoder
import org.jetbrains.anko.onItemClick

class LocationHelper(val locationList: ListView, val fragment: RemainTaskFragment, val fail: View) : LocationHelperInterface {
	override fun requestLocationSchool() {
		val mClient = ModificationApp.getInstance().mLocationClient
		//先声明变量，回调里才能注销自身
		var listener: BDLocationListener? = null
		listener = object : BDLocationListener {
			override fun onReceiveLocation(location: BDLocation) {
				// Unregistering first stops any later fix from running this handler again.
				mClient.unRegisterLocationListener(listener)
				val address = location.addrStr
				
				// Any result type other than 161 is treated as failure; both paths stop the client.
				if (location.locType != 161) {
					mClient.stop()
					locationFail()
				} else {
					mClient.stop()
					// Only the address is URL-encoded; the coordinates are appended as plain
					// doubles, such as &longitude=116.3&latitude=39.9.
					var requestStr = "api/schoolLocate?address=" + address.toUrlEncoder()
					requestStr += "&longitude=" + location.longitude + "&latitude=" + location.latitude
					HttpUtil.getIdentify(requestStr, Response.Listener<String> { response ->
						fragment.executeTask {
							val schoolArray = JSON.parseArray(response, School::class.java)
							// The list shows only each school's name, and the click handler
							// indexes the same array, so row position matches array position.
							locationList.adapter = ArrayAdapter<String>(fragment.activity, R.layout.simple_text_padding_15, schoolArray.map { it.school })
							locationList.onItemClick { _, _, position, _ ->
								selectSchool(schoolArray[position].school)
							}
						}
					}, Response.ErrorListener {
						locationFail()
					})
				}
			}
		}
		// The listener is registered before start so it is in place when fixes begin to arrive.
		mClient.registerLocationListener(listener)
		mClient.start()
	}
	
	override fun selectSchool(name: String) {
		SchoolUtil.instance.setSchool(name)
		fragment.activity.finish()
	}
	
	override fun locationFail() {
		// The fail view is only ever made visible here; nothing in this class hides it again.
		fail.visibility = View.VISIBLE
	}
}
