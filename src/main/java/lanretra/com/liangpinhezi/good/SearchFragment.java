/*
 * Hosts a search screen that switches between goods and information search through a Spinner.
 * Position 0 runs the keyword as JavaScript in an embedded SingleWebViewFragment. Any other
 * position fetches matching Information over HTTP for the current school and lists it in a
 * ListView. viewInit inflates the view once and reuses it across view recreations, binding fields
 * through ButterKnife each time. The Spinner selection decides whether the web frame or the list
 * is visible. Async callbacks check getActivity before touching views, since the fragment may have
 * detached meanwhile.
 */
package lanretra.com.liangpinhezi.good;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.application.ModificationApp;
import lanretra.com.liangpinhezi.information.InformationAdapter;
import lanretra.com.liangpinhezi.model.information.Information;
import lanretra.com.liangpinhezi.singleton.SchoolUtil;
import lanretra.com.liangpinhezi.ui_fragment.single_webview.SingleWebViewFragment;
import lanretra.com.liangpinhezi.util.ContextUtilKt;
import lanretra.com.liangpinhezi.util.ErrorMessage;
import lanretra.com.liangpinhezi.util.HttpUtil;
import lanretra.com.liangpinhezi.util.JsonAsync;

public class SearchFragment extends Fragment {
    private View rootView;

    @InjectView(R.id.good_list)
    ListView listView;
    @InjectView(R.id.search_frame)
    FrameLayout goodFrame;
    @InjectView(R.id.target)
    Spinner target;
    @InjectView(R.id.content)
    EditText searchText;
    /**
     * Shown while an information search is in flight, and hidden when its response or error
     * arrives.
     */
    @InjectView(R.id.loading)
    View loading;
    /**
     * Web view fragment for goods search, created in viewInit; searchGood needs it set before the
     * first search.
     */
    private SingleWebViewFragment fragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewInit(inflater);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The keyboard is hidden before reset because hiddenInputMethod reads searchText, which reset
     * sets to null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hiddenInputMethod();
        ButterKnife.reset(this);
    }

    @OnClick(R.id.back_arrow)
    public void backClicked() {
        getActivity().finish();
    }

    /**
     * Empty input does nothing. Only the information branch shows the loading view; the goods
     * branch hands the keyword to the web view and returns.
     */
    @OnClick(R.id.search_layout)
    public void searchClicked() {
        final String keyword = searchText.getText().toString();
        if (TextUtils.isEmpty(keyword))
            return;
        hiddenInputMethod();
        if (target.getSelectedItemPosition() == 0) {
            searchGood(keyword);
        } else {
            loading.setVisibility(View.VISIBLE);
            searchInformation(keyword);
        }
    }

    private void searchGood(String keyword) {
        goodFrame.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        // escape so the keyword stays inside the JS string literal
        String escaped = keyword.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. For example, it's becomes jsSearchGood('it\'s').
        String js = "javascript:jsSearchGood('" + escaped + "')";
        fragment.executeJS(js);
    }

    private void searchInformation(String keyword) {
        goodFrame.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // If encoding throws, the raw school and keyword are sent unencoded.
        String school = SchoolUtil.Companion.getInstance().getSchool();
        try {
            school = URLEncoder.encode(school, "utf-8");
            keyword = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://www.campus-market.example/information?keyword=" + keyword
                + "&school=" + school;
        HttpUtil.Companion.getIdentify(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The activity is checked here and again after parsing, because each callback may
                // run after the fragment has left its activity.
                if (getActivity() == null)
                    return;
                JsonAsync.Companion.parseArray(s, Information.class, new Function1<List<? extends Information>, Unit>() {
                    @Override
                    public Unit invoke(final List<? extends Information> informations) {
                        if (getActivity() == null)
                            return null;
                        // An empty result hides loading and shows a toast, but leaves the previous
                        // adapter in the list.
                        if (informations.size() == 0) {
                            loading.setVisibility(View.INVISIBLE);
                            ContextUtilKt.toastCenter(ModificationApp.getInstance(), "没有搜索到对应的信息");
                            return null;
                        }
                        loading.setVisibility(View.INVISIBLE);
                        InformationAdapter adapter = new InformationAdapter(getActivity(), 0, informations);
                        listView.setAdapter(adapter);
                        // The click handler reads from the list captured in this callback, so
                        // positions match the adapter built from it.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ContextUtilKt.startInformationDetail(getActivity(), informations.get(position));
                            }
                        });
                        return null;
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorMessage.toastErrorMsg(volleyError);
                // The bindings are reset once the view is gone.
                if (loading != null)
                    loading.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Does nothing without an activity; otherwise it hides the keyboard for the window holding
     * searchText.
     */
    private void hiddenInputMethod() {
        if (getActivity() == null)
            return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    private void showInputMethod() {
        if (getActivity() == null)
            return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchText.requestFocus();
        imm.showSoftInput(searchText, 0);
    }


    /**
     * rootView survives onDestroyView, so a recreated view reuses it after detaching it from its
     * old parent. The delayed keyboard prompt runs only on first inflation. ButterKnife.inject
     * must follow either way because onDestroyView reset the bindings.
     */
    private void viewInit(LayoutInflater inflater) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.new_search_layout, null);
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            showInputMethod();
                        }
                    },
                    100);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        ButterKnife.inject(this, rootView);
        String[] item = getResources().getStringArray(R.array.search_target);
        target.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(13);
                return view;
            }
        });
        // Position 1 shows the list with the information hint; any other position shows the web
        // frame with the goods hint.
        target.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    searchText.setHint("快速找到信息");
                    goodFrame.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    searchText.setHint("快速找到商品");
                    goodFrame.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // index comes from newInstance, and 1 preselects information search. getArguments is read
        // without a null check, so the fragment needs arguments set.
        int index = getArguments().getInt("index");
        if (index == 1) {
            target.setSelection(1);
            searchText.setHint("快速找到想要的信息");
        }
        // Each time viewInit runs, a new web fragment replaces whatever occupies search_frame, and
        // the field is pointed at it.
        fragment = SingleWebViewFragment.Companion.newInstance("", "good/search", false, false,"");
        getFragmentManager().beginTransaction().replace(R.id.search_frame, fragment).commit();
        // Either the keyboard's search action or an Enter key event triggers the same search.
        // event is checked for null because IME actions may deliver none.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        event != null &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    searchClicked();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The index goes into the arguments that viewInit reads; pass 1 to open on information search.
     */
    public static SearchFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
