/*
 * Changes the account password after checking that all three fields are filled and that the new
 * password matches its repeat. It posts a "password" request carrying the login result's uname,
 * the old and new passwords and the session token. On success it asks the player to log in again,
 * dismisses, and posts a ChangePasswordEvent on EventBus for subscribers. The close icon only
 * dismisses.
 */
package com.eltator.gamesdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomEditText;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.eventbus.ChangePasswordEvent;
import de.greenrobot.event.EventBus;

/**
 * 账号设置界面(修改密码)
 *
 * Change password dialog: needs the old password and the new one entered twice.
 */
public class TwChangePsdDialog extends BaseDialogFragment implements View.OnClickListener {
	private CustomEditText eltator_old_psd;
	private CustomEditText eltator_new_psd;
	private CustomEditText eltator_again_new_psd;
	private ImageView eltator_iv_close_dia;
	private Button eltator_btn_login_account;

	@Override
	public String getLayoutId() {
		return "eltator_dialog_changepsd";
	}

	@Override
	public void initView(View rootView) {
		eltator_old_psd = rootView.findViewById(TwUtils.addRInfo("id", "eltator_old_psd"));
		eltator_new_psd = rootView.findViewById(TwUtils.addRInfo("id", "eltator_new_psd"));
		eltator_again_new_psd = rootView.findViewById(TwUtils.addRInfo("id", "eltator_again_new_psd"));
		eltator_iv_close_dia = rootView.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
		eltator_iv_close_dia.setOnClickListener(this);
		eltator_btn_login_account = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_account"));
		eltator_btn_login_account.setOnClickListener(this);
		addViewInflateFinishReport(rootView,"280");

	}

	@Override
	public void onClick(View v) {
		// 修改密码
		if (v == eltator_btn_login_account) {
			// Each empty field shows its own hint as the error, checked in order old, new, repeat,
			// and the first empty one stops the submit.
			if (TextUtils.isEmpty(eltator_old_psd.getText())) {
				Toast.makeText(getActivity(), eltator_old_psd.getHint(), Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(eltator_new_psd.getText())) {
				Toast.makeText(getActivity(), eltator_new_psd.getHint(), Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(eltator_again_new_psd.getText())) {
				Toast.makeText(getActivity(), eltator_again_new_psd.getHint(), Toast.LENGTH_SHORT).show();
				return;
			}
			String old_psd = eltator_old_psd.getText().toString().trim();
			String new_psd = eltator_new_psd.getText().toString().trim();
			String again_new_psd = eltator_again_new_psd.getText().toString().trim();
			// Both values are trimmed before comparing, so "abc " and "abc" count as a match and
			// "abc" is what gets sent.
			if (!new_psd.equals(again_new_psd)) {
				Toast.makeText(getActivity(), "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
				return;
			}
			LogReportUtils.getDefault().onIntervalReport("290");
			// Both TwBaseInfo.gTwLoginReturn and the TWSDK user are dereferenced without checks,
			// so both must be set before submitting.
			TwHttpUtils.getInstance().postBASE_URL().addDo("password")
				.isShowprogressDia(true, getActivity(), "密码修改中...")
				.addParams("uname", TwBaseInfo.gTwLoginReturn.getUname())
				.addParams("pwd", old_psd)
				.addParams("newpwd", new_psd)
				.addParams("phpsessid", TWSDK.getInstance().getUser().getToken())
				.build()
				.execute(new Callback<BaseData>(BaseData.class) {
					@Override
					protected void onError(int code, String msg) {
						// A server error leaves the dialog open so the user can retry.
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					protected void onNext(BaseData data) {
						Toast.makeText(getActivity(), "修改密码成功,请重新登录", Toast.LENGTH_SHORT).show();
						dismiss();
						// The event is posted after dismiss, so subscribers act once this dialog
						// is already closing.
						EventBus.getDefault().post(new ChangePasswordEvent());
					}
				});

		} else if (eltator_iv_close_dia == v) {
			dismiss();
		}
	}
}
