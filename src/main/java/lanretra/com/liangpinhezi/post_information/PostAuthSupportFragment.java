package lanretra.com.liangpinhezi.post_information;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.InjectView;
import butterknife.OnClick;

import lanretra.com.liangpinhezi.R;

public class PostAuthSupportFragment extends Fragment {
    @InjectView(R.id.un_auth)
    LinearLayout unAuth;

    @InjectView(R.id.auth)
    LinearLayout auth;

    @OnClick(R.id.goto_auth)
    public void gotoAuth() {
    }

    @OnClick(R.id.skip_auth)
    public void skipAuth() {
    }

    @Override
    public void onStart() {
        // Hides the parent of the auth layout each time the fragment starts, so it stays hidden
        // until other code shows it; without an injected view there is nothing to hide.
        super.onStart();
        if (auth != null) ((View) auth.getParent()).setVisibility(View.INVISIBLE);
    }

    void chooseView() {
    }
}
