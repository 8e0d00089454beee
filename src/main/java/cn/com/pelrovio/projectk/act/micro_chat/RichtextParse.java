/*
 * Turns chat text into a SpannableString with tappable, colored, non-underlined spans for web
 * links, "@" mentions and "#" topics. Links marked with url tags are collected in text order and
 * replaced by a fixed link label, and the n-th label opens the n-th collected address. Mentions
 * are resolved to a user id through the static Micro_chatAct.USER_IDS map and open PersonInfoAct;
 * topics open Micro_chat_IssuesList with the topic text. The two methods differ in pass order: the
 * first replaces links and rebuilds the string, the second spans mentions and topics first and
 * then replaces links inside a SpannableStringBuilder.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.com.pelrovio.projectk.act.person.PersonInfoAct;

import com.example.androidwidgetlibrary.face.MyTextViewEx;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichtextParse {
	/**
	 * Runs the link pass, then the strict mention and topic pattern, then a looser mention
	 * pattern, so one mention can get two overlapping sets of spans on the same range.
	 */
	public static SpannableString formatContentNoClick(CharSequence text,final Context mcontext){
		 // Holds each full match, tags included, in text order, so index i pairs with the i-th
		 // label found below.
		 final List<String> urlList = Lists.newArrayList();
		SpannableString spannableString = new SpannableString(text);
		Pattern urlPattern  = Pattern.compile("<url>(.*?)</url>");
		Matcher urlMatcher = urlPattern.matcher(spannableString);
		boolean findResult = urlMatcher.find();
		if(findResult){
			while (findResult) {
				String url = urlMatcher.group();
				urlList.add(url);
				findResult = urlMatcher.find();
			}
			spannableString = new SpannableString(spannableString.toString().replaceAll(urlPattern.pattern(), "网页链接"));
			Pattern chsPattern = Pattern.compile("网页链接");
			Matcher matcherurl = chsPattern.matcher(spannableString);
			// Counts labels as they are found, giving each click handler its own index into
			// urlList.
			int i = 0;
			while(matcherurl.find()){
				final int j = i;
				final String match = matcherurl.group();
				spannableString.setSpan(new ClickableSpan() {
					
					@Override
					public void onClick(View widget) {
						String replaceUrl = urlList.get(j);
						Uri uri = Uri.parse(replaceUrl.substring(5, replaceUrl.indexOf("</url>")).replaceFirst("^www", "http://$0"));
						if (uri.getScheme() == null) uri = Uri.parse("http://" + uri.toString());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						mcontext.startActivity(intent);
					}
					
					@Override
					public void updateDrawState(TextPaint ds) {
						// Keeps ClickableSpan's default link drawing but turns off its underline.
						super.updateDrawState(ds);
						ds.setUnderlineText(false);
					}
				}, matcherurl.start(), matcherurl.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(0xFF4D7EAB), 
						matcherurl.start(), matcherurl.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				i++;
			}
			
		}
		// Matches "@" plus characters that are neither whitespace nor a colon, ended by an ASCII
		// or full-width colon or by whitespace; or text between two "#" with no "#", "|" or "."
		// inside. Example: in "@Tom: see #news#" it finds "@Tom:" and "#news#".
		Pattern pattern  = Pattern.compile("@[^\\s:：]+[:：\\s]|#([^\\#|.]+)#");
		// Second, looser pass: "@" up to the next space or colon, which also catches a trailing
		// mention the first pattern misses.
		Pattern patternUser  = Pattern.compile("@([^ :：]*)");
		
		
		// Runs over the text after link replacement, so its offsets fit the string that is
		// returned.
		Matcher matcher = pattern.matcher(spannableString);
		
		while (matcher.find()) {
			final String match = matcher.group();
			if(match.startsWith("@")){
				spannableString.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// Name lookup drops "@" and both ASCII and full-width colons and trims
						// whitespace.
						String username = match.replace("@", "").replace(":", "").replace("：", "").trim();
						// A name missing from the shared map, or mapped to an empty id, makes the
						// tap do nothing.
						String Uid = Micro_chatAct.USER_IDS.get(username);
						if(Uid!=null && !Uid.equals("")){
							Intent intent = new Intent(mcontext, PersonInfoAct.class);
							intent.putExtra("UserID", Micro_chatAct.USER_IDS.get(username));
							mcontext.startActivity(intent);
						}
						
					}
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setUnderlineText(false);
					}
				}, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4ab8f3")), 
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if(match.startsWith("#")){
				spannableString.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(mcontext, Micro_chat_IssuesList.class);
						// The topic is passed with both "#" marks still attached.
						intent.putExtra("topic", match);
						mcontext.startActivity(intent);
					}
					
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setUnderlineText(false);
					}
				}, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(0xFF4D7EAB), 
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		}
		
		
	// This pattern stops only at an ASCII space or either colon, not at tabs or line breaks.
	Matcher matcherUser = patternUser.matcher(spannableString);
	while (matcherUser.find()) {
		final String match = matcherUser.group();
		if(match.startsWith("@")){
			spannableString.setSpan(new ClickableSpan()
			{
				
				@Override
				public void onClick(View widget) {
					// The pattern cannot capture a colon, so this only drops "@" and trims.
					String username = match.replace("@", "").replace(":", "").trim();

					String Uid = Micro_chatAct.USER_IDS.get(username);
					if (Uid != null && !Uid.equals("")) 
					{
						Intent intent = new Intent(mcontext, PersonInfoAct.class);
						intent.putExtra("UserID", Micro_chatAct.USER_IDS.get(username));
						mcontext.startActivity(intent);
					}

				}
				
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
				}
			}, matcherUser.start(), matcherUser.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4ab8f3")), 
					matcherUser.start(), matcherUser.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	}
	return spannableString;
}
	
	/**
	 * Same parsing on a text view's text, but mentions and topics are spanned first and the url
	 * replacement below keeps those spans.
	 */
	public static SpannableString formatContentNoClick2(final MyTextViewEx textview,final Context mcontext){
		// Copies the view's text together with its spans, so spans it already had stay alongside
		// the new ones.
		SpannableString spannableString = new SpannableString(textview.getText());
		
		Pattern pattern  = Pattern.compile("@[^\\s:：]+[:：\\s]|#([^\\#|.]+)#");

		Matcher matcher = pattern.matcher(spannableString);
		
		while (matcher.find()) {
			final String match = matcher.group();
			if(match.startsWith("@")){
				spannableString.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						String username = match.replace("@", "").replace(":", "").replace("：", "").trim();
						String Uid = Micro_chatAct.USER_IDS.get(username);
						if(Uid!=null && !Uid.equals("")){
							Intent intent = new Intent(mcontext, PersonInfoAct.class);
							intent.putExtra("UserID", Micro_chatAct.USER_IDS.get(username));
							mcontext.startActivity(intent);
						}
					}
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setUnderlineText(false);
					}
				}, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4ab8f3")), 
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if(match.startsWith("#")){
				spannableString.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(mcontext, Micro_chat_IssuesList.class);
						intent.putExtra("topic", match);
						mcontext.startActivity(intent);
					}
					
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setUnderlineText(false);
					}
				}, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(0xFF4D7EAB), 
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		}

		// Links are collected only after the mention and topic spans are set, so the replacement
		// below has to keep those spans.
		final List<String> urlList = Lists.newArrayList();
		Pattern urlPattern  = Pattern.compile("<url>(.*?)</url>");
		Matcher urlMatcher = urlPattern.matcher(spannableString);
		boolean findResult = urlMatcher.find();
		if(findResult){
			while (findResult) {
				String url = urlMatcher.group();
				urlList.add(url);
				findResult = urlMatcher.find();
			}
			SpannableStringBuilder builder = new SpannableStringBuilder(spannableString);
			Matcher tagMatcher = urlPattern.matcher(builder);
			// Each in-place replace moves later text and its spans; the matcher is reset on the
			// edited builder because its offsets are stale after every replacement.
			while (tagMatcher.find()) {
				builder.replace(tagMatcher.start(), tagMatcher.end(), "网页链接");
				tagMatcher.reset(builder);
			}
			// Building from the builder carries its spans over, including the mention and topic
			// spans.
			spannableString = new SpannableString(builder);
			Pattern chsPattern = Pattern.compile("网页链接");
			Matcher matcherurl = chsPattern.matcher(spannableString);
			int i = 0;
			// Labels are numbered in text order, matching the order of urlList.
			while(matcherurl.find()){
				final int j = i;
				final String match = matcherurl.group();
				spannableString.setSpan(new ClickableSpan() {
					
					@Override
					public void onClick(View widget) {
						String replaceUrl = urlList.get(j);
						Uri uri = Uri.parse(replaceUrl.substring(5, replaceUrl.indexOf("</url>")).replaceFirst("^www", "http://$0"));
						if (uri.getScheme() == null) uri = Uri.parse("http://" + uri.toString());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						mcontext.startActivity(intent);
					}
					
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setUnderlineText(false);
					}
				}, matcherurl.start(), matcherurl.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(0xFF4D7EAB), 
						matcherurl.start(), matcherurl.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				i++;
			}
			
		}
	return spannableString;
}
}
