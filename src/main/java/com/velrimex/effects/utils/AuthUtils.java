/*
 * Signs the user in by email and restores an earlier sign-in. toLogin shows a dialog and checks
 * the address, then passes it to login, which calls the server; on success login stores the
 * returned fields and hands the User to MyApp. checkLogin goes the other way: it builds a User
 * from stored values when MyApp holds no token, and shows the prompt only when a login is still
 * needed.
 */
package com.velrimex.effects.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.velrimex.effects.MyApp;
import com.velrimex.effects.R;
import com.velrimex.effects.api.ApiObserver;
import com.velrimex.effects.api.ApiService;
import com.velrimex.effects.bean.User;
import com.velrimex.effects.view.LoadingDialog;

import http.api.client.ApiClient;
import http.api.client.rx.RxSchedulers;

/**
 * Sign-in by email. The token, nickname and email that login returns are kept in SpUtils under
 * "REFRESH_TOKEN", "nickname" and "bindEmail"; the user itself is held by MyApp.
 */
public class AuthUtils {

    /**
     * Asks for the email, then logs in. An empty or malformed email is refused with a toast.
     */
    public static void toLogin(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_text, null);
        final AppCompatEditText editText = view.findViewById(R.id.editText);
        editText.setHint("请输入邮箱");
        builder.setTitle("登录");
        builder.setView(view);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leading and trailing spaces are trimmed first, so input made only of spaces
                // counts as empty.
                String email = editText.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.showToastMessage("邮箱不能为空");
                    return;
                }
                if (!RegexUtils.isEmail(email)) {
                    ToastUtils.showToastMessage("邮箱格式不正确");
                    return;
                }
                // Both checks return before this call, so no request is sent for a bad address;
                // the dialog closes either way, because an AlertDialog button dismisses it.
                login(activity, email);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private static void login(Activity activity, String email) {
        ApiClient.create(ApiService.class).login(email)
                .compose(RxSchedulers.applySchedulers(LoadingDialog.createLoadingDialog(activity)))
                .subscribe(new ApiObserver<User>() {
                    @Override
                    protected void onSuccess(User user) {
                        // All three values are stored before MyApp.setUser, so a later checkLogin
                        // in a new process can rebuild the same user from SpUtils.
                        SpUtils.putString("REFRESH_TOKEN", user.getToken());
                        SpUtils.putString("nickname", user.getNickname());
                        SpUtils.putString("bindEmail", user.getEmail());
                        MyApp.setUser(user);
                        ToastUtils.showShortToast("登录成功");
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.showLongBottomToast("登录失败：" + msg);
                    }
                });
    }

    /**
     * Restores the stored user when nobody is signed in yet. With needLogin true and still no
     * user, it opens the login prompt.
     */
    public static void checkLogin(Activity activity, boolean needLogin) {
        String token = SpUtils.getString("REFRESH_TOKEN", "");
        // The stored user is rebuilt only when memory has no token and storage has one; a user
        // already held by MyApp, for example right after login, is never overwritten.
        if (TextUtils.isEmpty(MyApp.getToken()) && !TextUtils.isEmpty(token)) {
            User user = new User();
            user.setToken(token);
            user.setNickname(SpUtils.getString("nickname", ""));
            user.setEmail(SpUtils.getString("bindEmail", ""));
            MyApp.setUser(user);
        }
        // The token is checked again after the restore, so a stored token stops the prompt; the
        // dialog opens only when nothing was stored and needLogin is true.
        if (needLogin && TextUtils.isEmpty(MyApp.getToken())) {
            toLogin(activity);
        }
    }
}
