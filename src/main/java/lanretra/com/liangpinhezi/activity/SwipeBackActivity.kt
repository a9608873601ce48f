/*
 * Shows one secondary screen at a time in main_frame. onCreate builds the first fragment from the
 * "type" extra through createFragment, which subclasses may override, and shows it without a back
 * stack entry. Later fragments are pushed with showFragmentLeftRight or swapped with
 * showFragmentNoStack. Back goes to a shown fragment that implements ModifiedOnBackListener.
 * Result strings travel under RESULT both ways: incoming ones go to the shown fragment, and
 * sendSingleWebFragmentResult returns one to this activity's opener.
 */
package lanretra.com.liangpinhezi.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.articles.ArticleTypeFragment
import lanretra.com.liangpinhezi.articles.InformationArticleFragment
import lanretra.com.liangpinhezi.chat.MessageFragment
import lanretra.com.liangpinhezi.good.BuyCategoryFragment
import lanretra.com.liangpinhezi.good.SearchFragment
import lanretra.com.liangpinhezi.information.EnrollFragment
import lanretra.com.liangpinhezi.information.EnrollManageFragment
import lanretra.com.liangpinhezi.information.InformationDetailFragment
import lanretra.com.liangpinhezi.information.InformationHot
import lanretra.com.liangpinhezi.information.InnerInformationFragment
import lanretra.com.liangpinhezi.interfaces.ActivityShowFragmentListener
import lanretra.com.liangpinhezi.interfaces.IReceiveString
import lanretra.com.liangpinhezi.interfaces.ModifiedOnBackListener
import lanretra.com.liangpinhezi.login.FindPasswordFragment
import lanretra.com.liangpinhezi.login.LoginFragment
import lanretra.com.liangpinhezi.login.Register_1
import lanretra.com.liangpinhezi.model.good.GoodCategory
import lanretra.com.liangpinhezi.model.information.Information
import lanretra.com.liangpinhezi.personal.ChangePropertyFragment
import lanretra.com.liangpinhezi.personal.MyCollectFragment
import lanretra.com.liangpinhezi.personal.MyTwoKindInf
import lanretra.com.liangpinhezi.personal.PersonalDetailFragment
import lanretra.com.liangpinhezi.post_information.PostExerciseFragment
import lanretra.com.liangpinhezi.post_information.PostInternFragment
import lanretra.com.liangpinhezi.post_information.PostLostFragment
import lanretra.com.liangpinhezi.post_information.PostPlacardFragment
import lanretra.com.liangpinhezi.post_information.PostSecondFragment
import lanretra.com.liangpinhezi.school_choose.CityChooseFragment
import lanretra.com.liangpinhezi.ui_fragment.SimplePayFragment
import lanretra.com.liangpinhezi.ui_fragment.single_webview.SingleWebViewFragment

/**
 * Hosts every secondary screen in R.id.main_frame; the Intent extra "type" chooses the screen.
 */
open class SwipeBackActivity : FragmentActivity(), ActivityShowFragmentListener {
    /**
     * The codes for the "type" extra run from 0 to 20, each used once, so createFragment can
     * choose by value.
     */
    companion object {
        val LOGIN = 0
        val GOOD_CATEGORY = 1
        val SEARCH = 2
        val MY_INFORMATION = 3
        val INFORMATION = 4
        val ENROLL_MANAGE = 5
        val Message = 6
        val Switch_School = 7
        val INFORMATION_ARTICLE = 8
        val INFORMATION_HOT = 9
        val Article_List = 10
        val Personal_Detail = 11
        val Change_Property = 12
        val Inner_Information = 13
        val My_Collect = 14
        val Register = 15
        val Find_Password = 16
        val Single_WebView = 17
        val Simple_Pay = 18
        val post_Information = 19
        val ENROLL = 20

        /** The extra that carries a screen's result string back to its opener. */
        val RESULT = "result"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.swipe_back_layout)
        // Only on a fresh start. After recreation the fragment manager restores the shown
        // fragment, and building it again would replace it with a new one.
        if (savedInstanceState == null)
            // An unknown or missing type gives null and leaves the frame empty.
            createFragment()?.let { showFragmentNoStack(it) }
    }

    /**
     * Extras read with !! are required for their type and throw if absent. For example, type 17
     * needs "webpage" and defaults the title and "right" to empty and needRefresh to true.
     */
    protected open fun createFragment(): Fragment? = with(intent) {
        when (getIntExtra("type", -1)) {
            LOGIN -> LoginFragment()
            Register -> Register_1()
            Find_Password -> FindPasswordFragment()
            Personal_Detail -> PersonalDetailFragment()
            Change_Property -> ChangePropertyFragment.newInstance(getStringExtra("key")!!, getStringExtra("hint")!!)
            MY_INFORMATION -> MyTwoKindInf.newInstance()
            My_Collect -> MyCollectFragment()
            Switch_School -> CityChooseFragment()
            Article_List -> ArticleTypeFragment()
            INFORMATION_ARTICLE -> InformationArticleFragment.newInstance(getStringExtra("id")!!)
            Single_WebView -> SingleWebViewFragment.newInstance(getStringExtra("title") ?: "", getStringExtra("webpage")!!,
                    getBooleanExtra("needRefresh", true), right = getStringExtra("right") ?: "")
            Simple_Pay -> SimplePayFragment.newInstance(getStringExtra("order")!!, getStringExtra("payString")!!)
            GOOD_CATEGORY -> BuyCategoryFragment.newInstance(getParcelableExtra("category")!!, getIntExtra("initIndex", 0))
            Inner_Information -> InnerInformationFragment.newInstance(getParcelableExtra("category")!!)
            // INFORMATION and ENROLL pass the parcelable as it is, null when absent.
            INFORMATION -> InformationDetailFragment.newInstance(getParcelableExtra("information"))
            Message -> MessageFragment.newInstance(getIntExtra("index", 0))
            SEARCH -> SearchFragment.newInstance(getIntExtra("index", 0))
            ENROLL_MANAGE -> EnrollManageFragment.newInstance(getStringExtra("information")!!)
            ENROLL -> EnrollFragment.newInstance(getParcelableExtra("information"))
            INFORMATION_HOT -> InformationHot()
            post_Information -> createPostFragment()
            else -> null
        }
    }

    /**
     * A new post names its kind and category; an edited post brings both in the Information.
     */
    private fun createPostFragment(): Fragment {
        // The "postType" extra wins over the Information's type, and the "category" extra over its
        // category. An edit started with only an Information therefore takes both from it. Any
        // other type, including null, opens PostInternFragment.
        val information = intent.getParcelableExtra<Information>("information")
        val category = intent.getParcelableExtra<GoodCategory>("category") ?: information?.category
        return when (intent.getStringExtra("postType") ?: information?.type) {
            "二手" -> PostSecondFragment.newInstance(category, information)
            "公告" -> PostPlacardFragment.newInstance(category, information)
            "朝遗夕拾" -> PostLostFragment.newInstance(category, information)
            "活动" -> PostExerciseFragment.newInstance(category, information)
            else -> PostInternFragment.newInstance(category, information)
        }
    }

    override fun showFragmentLeftRight(fragment: Fragment) {
        // Goes on the back stack, so Back returns to the previous fragment.
        supportFragmentManager.beginTransaction().replace(R.id.main_frame, fragment).addToBackStack(null).commit()
    }

    override fun showFragmentNoStack(fragment: Fragment) {
        // Adds no back stack entry, so Back leaves the activity instead of returning.
        supportFragmentManager.beginTransaction().replace(R.id.main_frame, fragment).commit()
    }

    override fun onBackPressed() {
        val shown = supportFragmentManager.findFragmentById(R.id.main_frame)
        // A fragment that implements ModifiedOnBackListener takes over Back completely, including
        // leaving; other fragments get the default handling.
        if (shown is ModifiedOnBackListener)
            shown.back()
        else
            super.onBackPressed()
    }

    /**
     * A screen opened for a result hands its string to the fragment shown here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Data without a RESULT string, such as a PostReplyActivity left by its back arrow, is
        // dropped. Only the fragment in main_frame receives the string, and only if it implements
        // IReceiveString.
        val result = data?.getStringExtra(RESULT) ?: return
        (supportFragmentManager.findFragmentById(R.id.main_frame) as? IReceiveString)?.onReceiveString(result)
    }

    /**
     * Hands the string back to this activity's opener under RESULT with RESULT_OK and closes.
     */
    fun sendSingleWebFragmentResult(result: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra(RESULT, result))
        finish()
    }
}
