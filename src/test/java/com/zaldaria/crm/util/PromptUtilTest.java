package com.zaldaria.crm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.zaldaria.crm.DrawableIds;
import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Every prompt of the app is a toast with one of two icons, found by name through DrawableIds. */
@RunWith(RobolectricTestRunner.class)
public class PromptUtilTest {

	private static int iconOfLatestToast() {
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_prompt_tv);
		ImageSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertTrue(spans[0].getDrawable().getIntrinsicWidth() > 0);
		return shadowOf(spans[0].getDrawable()).getCreatedFromResId();
	}

	@Test
	public void toastsShowTheirIconAndText() {
		PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
		assertEquals(DrawableIds.icon_prompt, iconOfLatestToast());
		assertEquals(R.drawable.icon_prompt, DrawableIds.icon_prompt);
		assertTrue(TestSupport.toastText().endsWith(TestSupport.string(R.string.request_error_prompt)));

		PromptUtil.showIconMessageToast(PromptUtil.iconRemind, "已保存");
		assertEquals(R.drawable.icon_remind, iconOfLatestToast());
		assertTrue(TestSupport.toastText().endsWith("已保存"));
	}
}
