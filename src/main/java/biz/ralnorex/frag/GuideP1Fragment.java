/*
 * Builds the first guide page: a WebView showing a fixed HTML paragraph in 14px black text, with
 * several key phrases bolded on a yellow background.
 */
package biz.ralnorex.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import biz.ralnorex.R;

public class GuideP1Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(
				R.layout.fragment_guide_page1, container, false);

		WebView tvGuideP1Desc = (WebView) viewGroup
				.findViewById(R.id.tv_guide_p1_body);

		// The content is static markup that needs no script, so JavaScript is left disabled.
		tvGuideP1Desc.getSettings().setJavaScriptEnabled(false);

		String msg = "<div style='font-size:14px; color:black'>VIPなアプリは、サンプル商会が運営する"
				+ "<span style=\"background-color:#ffff4d\"><b>各種サービスのご予約</b></span>"
				+ "、<span style=\"background-color:#ffff4d\"><b>情報の確認</b></span>"
				+ "が行えるアプリです。<br/>"
				+ "各種サービスがお得にご利用いただける"
				+ "<span style=\"background-color:#ffff4d\"><b>クーポン情報</b></span>の受信や、"
				+ "<span style=\"background-color:#ffff4d\"><b>マンガ"
				+ "</b></span>や<span style=\"background-color:#ffff4d\"><b>コラム</b></span>などもお楽しみいただけます。"
				+ "</div>";

		// Null base and history URLs are passed, so the markup is loaded from the string alone
		// with no page to resolve relative links against.
		tvGuideP1Desc.loadDataWithBaseURL(null, msg, "text/html", "utf-8",
				null);

		return viewGroup;
	}
}
