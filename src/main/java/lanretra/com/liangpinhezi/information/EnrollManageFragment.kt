/*
 * Shows the people enrolled for one information item as a horizontally scrollable table and lets
 * the user pick rows and send them a text message. newInstance stores the item id in the
 * arguments, and onCreate reads it back. onCreateView builds the screen and keeps the header
 * container, list, send button and refresh layout in fields. onResume calls onRefresh on every
 * resume; it fetches the enrolls, rebuilds the header with generateLayout and installs a new
 * adapter. One chosen list is shared by the header click, the adapter's choose listener and the
 * send button.
 */
package lanretra.com.liangpinhezi.information

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.android.volley.Response

import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.alert.SendSMSDialog
import lanretra.com.liangpinhezi.interfaces.StringListener
import lanretra.com.liangpinhezi.model.information.Enroll
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.ui_view.ListViewForScrollView
import lanretra.com.liangpinhezi.util.ErrorMessage
import lanretra.com.liangpinhezi.util.NetworkUtil
import lanretra.com.liangpinhezi.util.call
import lanretra.com.liangpinhezi.util.getPreferenceParameter
import lanretra.com.liangpinhezi.util.setAll
import lanretra.com.liangpinhezi.util.startLogin

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalScrollView
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.sp
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.support.v4.swipeRefreshLayout

/**
 * Holds the views onRefresh fills in. They are null until onCreateView has run.
 */
class EnrollManageFragment : Fragment(),SwipeRefreshLayout.OnRefreshListener {
    var listView: ListView? = null
    var refresh :SwipeRefreshLayout? = null
    var header : ViewGroup? = null
    var send : Button? = null
    /**
     * Item id read from the "information" argument and passed to the enroll request.
     */
    var id :String? = null


    companion object {

        // Column width in dp for each enroll field
        val widthMap = mapOf<String,Int>("name" to 80,
                "phone" to 150,
                "email" to 250,
                "studentID" to 150,
                "gender" to 50,
                "major" to 80,
                "grade" to 100,
                "wechat" to 150)


        /**
         * Builds one row with a text cell per key, in key order, and a select-all cell inserted
         * first. Every key must be in widthMap, or the !! below throws. For example, keys name and
         * phone give 80dp + 150dp of columns after the 100dp select-all cell and its margins.
         */
        fun generateLayout(context: Context, key: Array<String>): View {
            val dp10 = context.dip(10)
            val blackOpaque = context.resources.getColor(R.color.black_opaque)
            val themeColor = context.resources.getColor(R.color.theme_green)

            val header = context.linearLayout {
                orientation = LinearLayout.HORIZONTAL
                background = context.resources.getDrawable(R.drawable.corner_grey_border)
                for (k in key) {
                    // Column title for the key. It is null when Enroll.eng2chn has no entry for k.
                    val chinese = Enroll.eng2chn[k]
                    val textView = textView {
                        gravity = Gravity.CENTER
                        textSize = sp(6f).toFloat()

                        textColor = blackOpaque

                        if(k == "phone"){
                            textColor = themeColor

                            onClick {
                                // The phone handler dials whatever text the view holds at click
                                // time; in the header that text is the column title, not dialled.
                                if (text.toString() != chinese) context.call(text.toString())
                            }
                        }
                    }
                    // The text is set after the builder block, so the phone click handler sees
                    // this title as the text.
                    textView.text = chinese
                    val width = widthMap[k]!!
                    textView.lparams(dip(width),matchParent)
                }

                // The row height is fixed at dp10 * 5, which is 50dp.
                layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,dp10 * 5)


            }

            // The cell is inflated without a parent. Its first child's first child must be a
            // TextView, because the casts below depend on that structure.
            val numberCell = context.layoutInflater.inflate(R.layout.choose_enroll_layout, null) as ViewGroup
            val ll = numberCell.getChildAt(0) as ViewGroup

            val textView = ll.getChildAt(0) as TextView
            textView.text = "全选"


            // The cell is 100dp wide (dp10 * 10), with a 10dp margin on each side.
            numberCell.layoutParams = LinearLayout.LayoutParams(dp10 * 10,matchParent).apply {
                horizontalMargin = dp10
            }

            // Index 0 puts the select-all cell to the left of every field column.
            header.addView(numberCell,0)



            return header

        }


        /**
         * Stores the id under "information", the key onCreate reads back.
         */
        fun newInstance(id: String): EnrollManageFragment {
            val bundle = Bundle().apply {
                putString("information", id)
            }
            val enrollManageFragment = EnrollManageFragment()
            enrollManageFragment.arguments = bundle
            return enrollManageFragment
        }
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This needs the arguments set by newInstance. A fragment built any other way has none to
        // read here.
        id = arguments.getString("information")
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return UI {
            verticalLayout {




                // Inflated without a parent, then added as the first child of the vertical layout.
                val view = context.layoutInflater.inflate(R.layout.header_simple, null)
                view.findViewById<View>(R.id.back_arrow).setOnClickListener {
                    activity.finish()
                }
                (view.findViewById(R.id.title_text) as TextView).text = "报名管理"


                this.addView(view)


                // Pulling down calls onRefresh, which reloads the table.
                refresh = swipeRefreshLayout {
                    setOnRefreshListener(this@EnrollManageFragment)


                    scrollView {

                        verticalLayout {

                            isFocusableInTouchMode = true


                            // The header and the list share this horizontal scroll view, so the
                            // columns and the header cells scroll together.
                            horizontalScrollView {
                                fillViewport = true
                                verticalLayout {
                                    frameLayout{
                                        // This frame is the header container that onRefresh
                                        // empties and refills on each load.
                                        header = this
                                    }
                                    listView = ankoView({ ListViewForScrollView(it) }) {



                                    }.lparams(wrapContent, matchParent)

                                }.lparams(wrapContent, matchParent)

                            }.lparams(height = 0, weight = 1f) {
                                // stretches the enclosing vertical scroll view to the viewport
                                fillViewport = true

                            }


                            // The list shows this view while it has no adapter or an empty
                            // adapter, including after the empty branch of onRefresh sets the
                            // adapter to null.
                            val none = textView {

                                text = "还没有人报名"
                                gravity = Gravity.CENTER
                                textSize = sp(15f).toFloat()
                            }.lparams(matchParent, dip(0), 1f)
                            listView?.emptyView = none

                            // The button gets its click handler only in onRefresh, after a
                            // non-empty load.
                            send = button {
                                backgroundColor = resources.getColor(R.color.theme_orange)
                                textColor = resources.getColor(R.color.white)
                                text = "发送短信"
                            }

                        }

                    }
                }

            }


        }.view


    }


    /**
     * Shows the chosen or unchosen image on the select-all cell.
     */
    fun setHeaderImage(view: ImageView, status: Boolean){
        view.setImageResource(if(status) R.drawable.right_choose else R.drawable.right_unchoose)
    }


    override fun onRefresh() {

        // When no user is logged in, it logs in with the stored username and password if both
        // exist, or else opens the login screen. The request below is sent either way.
        if(!UserBuffer.instance.userLogin()){
            //登陆读取信息

            val username = activity.getPreferenceParameter("USERNAME")
            val password = activity.getPreferenceParameter("PASSWORD")

            if(username != null && password != null){
                UserBuffer.instance.login(username,password)
            }else{
                activity.startLogin()
            }
        }


        NetworkUtil.InformationUtil.getEnrollInformationComplex(id, com.android.volley.Response.Listener {
            // The response can arrive after the fragment has left its activity. The activity is
            // needed for the header and the adapter, so nothing is updated in that case.
            if(this.activity!=null){


                // The order is reversed, so the last entry in the response becomes row 0.
                val enrolls = JSON.parseArray(it,Enroll :: class.java).reversed()




                val chosen = ArrayList<Boolean>()
                // When there are no enrolls, the previous header, adapter and send handler are
                // cleared below.
                if(enrolls.size > 0){

                    // Adds one false flag per enroll, so chosen[i] matches enrolls[i] and no row
                    // starts chosen.
                    for(i in 1 .. enrolls.size){
                        chosen.add(i-1,false)
                    }


                    header?.removeAllViews()

                    // Columns come from the first enroll's key array, which assumes every enroll
                    // uses the same keys in the same order.
                    header?.addView(generateLayout(activity, enrolls[0].key))

                    val adapter = EnrollManageAdapter(activity,enrolls,chosen)
                    // Finds the select-all image inside the header that was just rebuilt.
                    val img = header?.findViewById(R.id.NO_choose) as ImageView
                    header?.setOnClickListener {

                        // reduce is safe here because chosen is only filled when enrolls is
                        // non-empty. If all rows are selected, the header click clears every row;
                        // otherwise it selects them all.
                        val allChosen = chosen.reduce { acc, b -> acc && b }
                        chosen.setAll(!allChosen)
                        this.setHeaderImage(img,!allChosen)
                        adapter.notifyDataSetChanged()
                    }

                    // A row tap flips that row's flag. The select-all image then shows whether
                    // every flag is true. For example, with three rows and two chosen, it shows
                    // the unchosen image.
                    adapter.setChooseListener(object :EnrollManageAdapter.ChooseListener{
                        override fun choose(position: Int) {
                            chosen[position] = !chosen[position]
                            setHeaderImage(img,chosen.all { it })
                            adapter.notifyDataSetChanged()
                        }

                    })



                    // Replaces the previous adapter, so the rows, flags and listeners from the
                    // last load are dropped.
                    listView?.adapter = adapter


                    // This handler replaces the one from the last load. It uses the enrolls and
                    // chosen list of this load.
                    send?.onClick {
                        // The check uses only the first enroll's keys, the same keys that built
                        // the header.
                        if(!enrolls[0].key.contains("phone")){
                            activity.toast("报名信息不包含手机号码")
                        }else{
                            // Counts the chosen rows. Zero chosen rows stops here with a toast.
                            val count = chosen.count { it }
                            if(count <= 0){
                                activity.toast("请至少选择一个人")
                            }else{
                                // The dialog passes the message text the user typed to callback.
                                val dialog = SendSMSDialog()

                                dialog.setListener(object :StringListener{
                                    override fun callback(message: String) {
                                        // The user held by UserBuffer when the message is sent is
                                        // passed to sendSMS.
                                        val user = UserBuffer.instance.user

                                        // Selected rows are picked by list index, so chosen must
                                        // stay aligned with enrolls. Each phone number is taken
                                        // from the value at the same position as "phone" in that
                                        // enroll's own key array.
                                        val phoneNo = enrolls.filterIndexed { index, enroll ->  chosen[index] }.map { it.`val`[it.key.indexOf("phone")] }

                                        // Sends one message to every phone number picked above.
                                        // Success and failure are each reported with a toast.
                                        NetworkUtil.SMSUtil.sendSMS(user,phoneNo,message,Response.Listener {

                                            context?.toast("发送短信成功")
                                        }, Response.ErrorListener {

                                            ErrorMessage.toastErrorMsg(it)
                                        })


                                    }

                                }).show(fragmentManager,null)



                            }
                        }

                    }

                }else{
                    // No enrolls: the header, adapter and send handler are cleared, so the empty
                    // view shows.
                    header?.removeAllViews()
                    listView?.adapter = null
                    send?.setOnClickListener(null)
                }

                // Stops the refresh spinner after the response has been handled.
                refresh?.isRefreshing = false
            }

        }, Response.ErrorListener {
            // On a failed request, the table keeps its last contents and the spinner is stopped.
            ErrorMessage.toastErrorMsg(it)
            refresh?.isRefreshing = false

        })

    }

    /**
     * Reloads on every resume, including the first, so the table fills without a pull-down.
     */
    override fun onResume() {
        super.onResume()
        onRefresh()
    }

}
