/*
 * Robolectric tests that drive the micro chat feature end to end against MicroChatHandler.running,
 * whose shared lists and maps (posts, replies, votes, praised, favoured, pictures) the tests read
 * to check what the app sent. Most tests start from openFeed, which signs in, opens the entry and
 * waits until the welcome post is listed. The helpers find the shown feed section, force a layout
 * pass so list rows exist, scroll a post's row into view, and rebuild screens started for a result
 * from their own intents. The handler's data outlives a single test, so tests that seed extra data
 * remove it again in a finally block.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.act.micro_chat.Micro_chatAct;
import cn.com.pelrovio.projectk.act.micro_chat.Micro_chat_Parent;
import cn.com.pelrovio.projectk.act.micro_chat.VideoViewActivity;
import cn.com.pelrovio.projectk.pubv.imageselector2.MultiImageSelectorActivity;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.previewImg.ActPreViewImage;
import cn.com.pelrovio.projectk.server.MicroChatHandler;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Micro chat (微聊): sign in, open the home grid's entry, and work the feed, posts, replies and votes. */
@RunWith(RobolectricTestRunner.class)
public class MicroChatTest {

	@After
	public void endProcess() {
		// as when the app's process ends: the next test's sign-in finds no member from this one
		GlobalVar.UserInfo.member_id = "";
	}

	/** The feed's shown section. */
	static View feed(Activity chat) {
		// Several Micro_chat_Parent sections can be attached at once, so only the visible one
		// counts as the feed.
		for (Fragment fragment : ((FragmentActivity) chat).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof Micro_chat_Parent && fragment.isVisible()) {
				return fragment.getView();
			}
		}
		// Fails the test here, rather than with a later null view, when no section is visible.
		throw new AssertionError("no feed shown");
	}

	/** The screen's texts after a layout pass, as a phone's frame lays out before it draws. */
	static String shown(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		// Measures at exactly the decor's current size, then lays out, so a ListView creates the
		// child rows that row() and the text dump read.
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		return QuestionTest.shown(screen);
	}

	static ListView list(Activity chat) {
		// The pull-to-refresh wrapper holds the real ListView, and row positions count that list's
		// header views.
		return ((PullToRefreshListView) feed(chat).findViewById(R.id.Micro_Chat_listview)).getRefreshableView();
	}

	/** The contents of the posts the feed holds, in order. */
	static List<String> posts(Activity chat) {
		List<String> contents = new ArrayList<String>();
		// The list is fetched again on each pass, and only Micro_Chat_bean items are kept, so
		// header and footer entries are skipped.
		for (int i = 0; i < list(chat).getCount(); i++) {
			if (list(chat).getAdapter().getItem(i) instanceof Micro_Chat_bean) {
				contents.add(((Micro_Chat_bean) list(chat).getAdapter().getItem(i)).getContent());
			}
		}
		return contents;
	}

	static Activity openFeed(String account) throws Exception {
		Activity chat = AppRun.openFunction(AppRun.signIn(account), "微聊");
		// The welcome post is in the seed data, so its arrival shows that the first page has
		// loaded.
		AppRun.waitUntil(() -> posts(chat).contains("欢迎大家使用微聊，有事多沟通！"));
		return chat;
	}

	/** The shown row of the feed that says text. */
	static View row(Activity chat, String text) {
		ListView list = list(chat);
		// Positions count header views first: with one header, the post at index 2 sits at
		// position 3.
		list.setSelection(list.getHeaderViewsCount() + posts(chat).indexOf(text));
		// Runs the queued main-thread work before the forced layout, so the selection has taken
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
		shown(chat);
		for (int i = 0; i < list.getChildCount(); i++) {
			// getChildCount covers only the rows on screen, so the row is matched by its text, not
			// by its index.
			if (StartApp.texts(list.getChildAt(i), new StringBuilder()).indexOf(text) >= 0) {
				return list.getChildAt(i);
			}
		}
		// On failure, the message carries the screen's texts to show what was listed instead.
		throw new AssertionError("no row " + text + " in " + shown(chat));
	}

	/** Taps the post that says text in the feed and returns the screen it opens, as the system drives it. */
	static ActivityController<Activity> open(Activity chat, String text) throws Exception {
		// Uses the same header-adjusted position as row(), so the click reaches the item listener
		// with the post's real position.
		int position = list(chat).getHeaderViewsCount() + posts(chat).indexOf(text);
		list(chat).performItemClick(row(chat, text), position, position);
		// A tapped post opens its screen for a result, so the intent comes from the
		// started-for-result queue.
		Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
		@SuppressWarnings("unchecked")
		Class<Activity> type = (Class<Activity>) Class.forName(started.getComponent().getClassName());
		// Builds the target class from the intent's component with that same intent, so the new
		// screen gets the post's extras, and setup() takes it to resumed.
		return Robolectric.buildActivity(type, started).setup();
	}

	static JSONObject stored(int index) {
		// Index 0 is the newest stored post; the tests compare it with the feed's first row.
		return MicroChatHandler.running.posts.get(index);
	}

	@Test
	public void feedListsPostsNewestFirst() throws Exception {
		Activity chat = openFeed("zhangwei");
		// The whole seed list fits on the first page, so the feed shows every stored post.
		assertEquals(MicroChatHandler.running.posts.size(), posts(chat).size());
		assertEquals(stored(0).getString("content"), posts(chat).get(0));
		String shown = shown(chat);
		assertTrue(shown, shown.contains("李娜") && shown.contains("本周五下午三点部门团建"));
	}

	@Test
	public void publishesTextWithMentionAndPicture() throws Exception {
		Activity chat = openFeed("zhangwei");
		feed(chat).findViewById(R.id.public_add_homepage).performClick();
		Activity compose = AppRun.followStartedActivity();
		compose.findViewById(R.id.micro_chat_new_at).performClick();
		Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
		assertEquals(ActMemberSelect.class.getName(), pick.getComponent().getClassName());
		SortModel person = new SortModel();
		// The type and member id are what the compose screen turns into the mention and the stored
		// userlist.
		person.setType(0);
		person.setMember_id("1002");
		person.setMember_name("李娜");
		HashSet<SortModel> chosen = new HashSet<SortModel>(Arrays.asList(person));
		// Returns the picked member as the member picker would, under the "selectMembers" extra.
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectMembers", chosen));
		compose.findViewById(R.id.micro_chat_new_camer).performClick();
		Intent images = shadowOf(compose).getNextStartedActivityForResult().intent;
		assertEquals(MultiImageSelectorActivity.class.getName(), images.getComponent().getClassName());
		File picture = File.createTempFile("sunset", ".jpg");
		// Three bytes, so the check below can match the upload's stored size.
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(compose).receiveResult(images, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(picture.getPath()))));
		((EditText) compose.findViewById(R.id.edittext)).append("周报已发");
		compose.findViewById(R.id.head_right).performClick();
		// The mention is put before the typed text, so the feed's first post reads as the mention
		// followed by the text.
		AppRun.waitUntil(() -> posts(chat).get(0).equals("@李娜 周报已发"));
		assertEquals("@李娜 周报已发", posts(chat).get(0));
		// The stored userlist is the member id followed by a comma, even for one member.
		assertEquals("1002,", stored(0).getString("userlist"));
		String path = stored(0).getJSONArray("images").getJSONObject(0).getString("images");
		// The uploaded picture is stored under the path the post refers to, and its length matches
		// the three bytes written.
		assertEquals(3, MicroChatHandler.running.pictures.get(path).length);
		assertTrue(shown(chat).contains("@李娜 周报已发"));
	}

	@Test
	public void emptyPostIsRefused() throws Exception {
		Activity chat = openFeed("lina");
		int before = MicroChatHandler.running.posts.size();
		feed(chat).findViewById(R.id.public_add_homepage).performClick();
		Activity compose = AppRun.followStartedActivity();
		((EditText) compose.findViewById(R.id.edittext)).setText("   ");
		compose.findViewById(R.id.head_right).performClick();
		assertEquals(compose.getString(R.string.toast_document_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(compose.isFinishing());
		// Nothing reached the handler: the stored post count is unchanged.
		assertEquals(before, MicroChatHandler.running.posts.size());
	}

	@Test
	public void failedUploadLeavesPostUnsent() throws Exception {
		Activity chat = openFeed("lina");
		int before = MicroChatHandler.running.posts.size();
		feed(chat).findViewById(R.id.public_add_homepage).performClick();
		Activity compose = AppRun.followStartedActivity();
		compose.findViewById(R.id.micro_chat_new_camer).performClick();
		Intent images = shadowOf(compose).getNextStartedActivityForResult().intent;
		// createTempFile leaves the file at zero bytes, and the upload of that empty picture
		// fails.
		File empty = File.createTempFile("empty", ".jpg");
		shadowOf(compose).receiveResult(images, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(empty.getPath()))));
		((EditText) compose.findViewById(R.id.edittext)).setText("没有图片的图片");
		compose.findViewById(R.id.head_right).performClick();
		String message = compose.getString(R.string.error_51002);
		AppRun.waitUntil(() -> ShadowToast.showedToast(message));
		assertTrue(ShadowToast.showedToast(message));
		// A failed upload must not be followed by storing the post.
		assertEquals(before, MicroChatHandler.running.posts.size());
	}

	@Test
	public void aPhotoTakenWithNinePicturesChosenIsNotAdded() throws Exception {
		Activity chat = openFeed("lina");
		feed(chat).findViewById(R.id.public_add_homepage).performClick();
		Activity compose = AppRun.followStartedActivity();
		compose.findViewById(R.id.micro_chat_new_camer).performClick();
		ArrayList<String> nine = new ArrayList<String>();
		// Nine pictures is the limit shown in the toast checked below.
		for (int i = 0; i < 9; i++) {
			nine.add(File.createTempFile("chosen", ".jpg").getPath());
		}
		shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", nine));
		// A second tap on the picture button now opens the real selector screen, built with the
		// intent the compose screen started.
		compose.findViewById(R.id.micro_chat_new_camer).performClick();
		Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class,
				shadowOf(compose).getNextStartedActivityForResult().intent).setup().get();
		// Taps the grid's first cell; the next step gives an empty OK result to the screen that
		// tap starts.
		AppRun.find(picker.getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals("最多只能选择(9)张图片", ShadowToast.getTextOfLatestToast());
		// With nine already chosen, the photo is refused with a toast and the selector stays open.
		assertFalse(picker.isFinishing());
	}

	/** The count the feed's row of the welcome post shows in the view with id. */
	static String count(Activity chat, int id) {
		// Looks the row up again each time, so the counts come from the row the list shows now,
		// not from a stale view.
		return ((TextView) row(chat, "欢迎大家使用微聊，有事多沟通！").findViewById(id)).getText().toString();
	}

	@Test
	public void praisesAndFavoursFromTheFeed() throws Exception {
		// Called before the seed post is changed, ahead of openFeed.
		AppRun.server();
		// the post with two pictures, which the row shows in its grid of cells
		JSONObject welcome = MicroChatHandler.running.posts.stream().filter(post -> post.optInt("ichat_id") == 1).findFirst().get(),
				picture = new JSONObject().put("images", "uploads/micro/seed_1.png").put("images_small", "uploads/micro/seed_1.png");
		// The same picture object is put in twice, so the row's grid has two cells.
		welcome.put("images", new JSONArray().put(picture).put(picture));
		try {
			Activity chat = openFeed("liuyang");
			// Each pair is praise count and favour count after the step: the first praise tap
			// gives 3/0, the second undoes it to 2/0, the first favour tap gives 2/1, and the
			// second undoes it to 2/0.
			String[][] steps = { { "3", "0" }, { "2", "0" }, { "2", "1" }, { "2", "0" } };
			for (int i = 0; i < steps.length; i++) {
				// Steps 0 and 1 tap the praise area; steps 2 and 3 tap the favour area.
				row(chat, "欢迎大家使用微聊，有事多沟通！").findViewById(i < 2 ? R.id.priase_layout : R.id.save_layout).performClick();
				String[] expected = steps[i];
				// The expected pair is copied to a local so the lambda can capture it.
				AppRun.waitUntil(() -> count(chat, R.id.priase_num).equals(expected[0]) && count(chat, R.id.save_num).equals(expected[1]));
				assertEquals(expected[0] + "/" + expected[1], count(chat, R.id.priase_num) + "/" + count(chat, R.id.save_num));
				// The handler lists the praise only after step 0 and the favour only after step 2,
				// so each second tap removed what the first one added.
				assertEquals(i == 0, MicroChatHandler.running.praised.contains("1004:1"));
				assertEquals(i == 2, MicroChatHandler.running.favoured.contains("1004:1"));
			}
			// the second picture's cell shows the stand-in's 320×240 picture, as AQuery decodes it for the cell
			View cell = ((android.widget.GridView) row(chat, "欢迎大家使用微聊，有事多沟通！").findViewById(R.id.gridview_imgs)).getChildAt(1);
			android.widget.ImageView image = cell.findViewById(R.id.person_info_bg_download_image);
			// The image is loaded with a fade, so the loaded picture only appears once the view's
			// drawable becomes a TransitionDrawable.
			AppRun.waitUntil(() -> image.getDrawable() instanceof TransitionDrawable);
			// Layer 1 of the transition is the loaded bitmap.
			android.graphics.Bitmap shown = ((BitmapDrawable) ((TransitionDrawable) image.getDrawable()).getDrawable(1)).getBitmap();
			// Checks the size at which the picture was decoded for the cell.
			assertEquals("80x60", shown.getWidth() + "x" + shown.getHeight());
			assertTrue(image.getHeight() > 0);
		} finally {
			// Puts back an empty images array, so later tests see the seed post without pictures.
			welcome.put("images", new JSONArray());
		}
	}

	@Test
	public void detailListsRepliesAndTakesAReply() throws Exception {
		Activity chat = openFeed("wangqiang");
		ActivityController<Activity> detail = open(chat, "欢迎大家使用微聊，有事多沟通！");
		AppRun.waitUntil(() -> shown(detail.get()).contains("收到，谢谢张总"));
		assertTrue(shown(detail.get()), shown(detail.get()).contains("收到，谢谢张总"));
		detail.get().findViewById(R.id.micro_chat_detail_comment).performClick();
		Activity comment = AppRun.followStartedActivity();
		((EditText) comment.findViewById(R.id.micro_chat_forward_edit)).setText("我也来报到");
		comment.findViewById(R.id.title_right).performClick();
		// The comment screen closes once the reply has been sent.
		AppRun.waitUntil(comment::isFinishing);
		assertEquals("我也来报到", MicroChatHandler.running.replies.get(0).getString("content"));
		// The reply is stored with the signed-in member's id.
		assertEquals("1003", MicroChatHandler.running.replies.get(0).getString("member_id"));
		// Pausing and resuming the detail makes it reload its replies, so the new one should
		// appear.
		detail.pause().resume();
		AppRun.waitUntil(() -> shown(detail.get()).contains("我也来报到"));
		assertTrue(shown(detail.get()).contains("我也来报到"));
	}

	@Test
	public void deletesOwnPostFromItsDetail() throws Exception {
		Activity chat = openFeed("liuyang");
		ActivityController<Activity> detail = open(chat, "新版本已提交测试，@张伟 请审阅");
		// On the author's own post, the detail's title-right button deletes the post.
		detail.get().findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(detail.get()::isFinishing);
		assertFalse(MicroChatHandler.running.posts.toString().contains("新版本已提交测试"));
		// Hands the detail's result back to the feed as the system would after it finishes; the
		// feed then drops the deleted post.
		shadowOf(chat).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail.get()).getResultIntent());
		assertFalse(posts(chat).contains("新版本已提交测试，@张伟 请审阅"));
	}

	@Test
	public void votesAndSeesTheCounts() throws Exception {
		Activity chat = openFeed("zhangwei");
		ActivityController<Activity> vote = open(chat, "本周五下午三点部门团建，请大家投票选地点 #团建#");
		// The vote options are child views of this layout, in the order they are shown.
		LinearLayout options = (LinearLayout) vote.get().findViewById(R.id.toupiao_layout_item);
		assertTrue(shown(vote.get()).contains("郊野公园"));
		assertTrue(StartApp.texts(options.getChildAt(0), new StringBuilder()).toString().contains("郊野公园"));
		// Selects the first option before the vote button is tapped.
		options.getChildAt(0).performClick();
		vote.get().findViewById(R.id.toupiao_btn).performClick();
		AppRun.waitUntil(() -> MicroChatHandler.running.votes.get("1").getJSONObject("voters").has("1001"));
		// The stored vote records this voter's choice as an array of option ids.
		assertEquals("[\"11\"]", MicroChatHandler.running.votes.get("1").getJSONObject("voters").getJSONArray("1001").toString());
		AppRun.waitUntil(() -> shown(vote.get()).contains("2人已投票"));
		// After this vote two members have voted, and an option with one of the two votes shows 1
		// ÷ 2 = 50.0%.
		assertTrue(shown(vote.get()), shown(vote.get()).contains("2人已投票") && shown(vote.get()).contains("1票(50.0%)"));
	}

	@Test
	public void topicListsItsPostsPictureOpensFullSizeVideoPlays() throws Exception {
		Activity chat = openFeed("lina");
		// The post's picture opens a preview screen started without a result, so it is read from
		// the plain started-activity queue.
		row(chat, "今天拜访了两家客户，反馈不错 #销售日报#").findViewById(R.id.image).performClick();
		Intent preview = shadowOf(chat).getNextStartedActivity();
		assertEquals(ActPreViewImage.class.getName(), preview.getComponent().getClassName());
		// The preview gets the full-size address, built as HttpAddress.GL_ADDRESS followed by the
		// stored path.
		assertEquals(HttpAddress.GL_ADDRESS + "uploads/micro/seed_1.png", preview.getStringExtra("bmp_big"));
		ActivityController<Activity> detail = open(chat, "今天拜访了两家客户，反馈不错 #销售日报#");
		TextView content = (TextView) detail.get().findViewById(R.id.micro_chat_detail_head_content);
		Spanned text = (Spanned) content.getText();
		// Finds the clickable span that starts at the topic tag and clicks it, as a tap on the tag
		// would.
		text.getSpans(text.toString().indexOf("#销售日报#"), text.length(), ClickableSpan.class)[0].onClick(content);
		Activity topic = AppRun.followStartedActivity();
		// Back on the feed, the video post's media area opens the player; the topic screen loads
		// in the meantime.
		row(chat, "《季度总结会》录像已上传").findViewById(R.id.micro_media_lay).performClick();
		Activity video = AppRun.followStartedActivity();
		// The player receives the full video address under the "VedioUrl" extra.
		assertEquals(HttpAddress.GL_ADDRESS + "uploads/micro/summary.mp4", ((VideoViewActivity) video).getIntent().getStringExtra("VedioUrl"));
		AppRun.waitUntil(() -> shown(topic).contains("今天拜访了两家客户"));
		String shown = shown(topic);
		// The topic screen lists only posts with that tag, so the welcome post must be absent.
		assertTrue(shown, shown.contains("#销售日报#") && shown.contains("今天拜访了两家客户") && !shown.contains("欢迎大家使用微聊"));
	}

	@Test
	public void pullingUpLoadsTheNextPage() throws Exception {
		AppRun.server();
		List<JSONObject> older = new ArrayList<JSONObject>();
		for (int i = 0; i < 8; i++) {
			// Timestamps count down from i, so the eight older posts sort after the seed posts and
			// after one another.
			older.add(new JSONObject().put("ichat_id", 900 + i).put("member_id", "1004").put("content", "旧的微聊" + i)
					.put("create_time", 1790000000L - i).put("images", new JSONArray()).put("parent_id", 0).put("address", ""));
		}
		MicroChatHandler.running.posts.addAll(older);
		try {
			Activity chat = openFeed("zhangwei");
			// The first page holds 10 posts even though more are stored now.
			assertEquals(10, posts(chat).size());
			// The pull-up listener is private to PullToRefreshBase, so it is read by reflection
			// and called directly instead of simulating a drag.
			Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			listener.setAccessible(true);
			PullToRefreshListView pull = feed(chat).findViewById(R.id.Micro_Chat_listview);
			((PullToRefreshBase.OnRefreshListener2) listener.get(pull)).onPullUpToRefresh(pull);
			AppRun.waitUntil(() -> posts(chat).size() > 10);
			// After the next page loads, the feed holds every stored post.
			assertEquals(MicroChatHandler.running.posts.size(), posts(chat).size());
			assertTrue(StartApp.texts(row(chat, "旧的微聊7"), new StringBuilder()).toString().contains("刘洋"));
		} finally {
			// Removes the added posts so later tests see the seed list unchanged.
			MicroChatHandler.running.posts.removeAll(older);
		}
	}

	@Test
	public void pullingUpWithoutNetworkEnds() throws Exception {
		// The offline pull-up check is shared with TaskTest and is given this feed's list.
		TaskTest.pullUpOffline(feed(openFeed("zhangwei")).findViewById(R.id.Micro_Chat_listview));
	}

	@Test
	public void aSectionShowsItsOwnTitleAndPostsWhenTheSystemRecreatesIt() throws Exception {
		AppRun.signIn("zhangwei");
		ActivityController<Micro_chatAct> controller = Robolectric.buildActivity(Micro_chatAct.class).setup();
		// Selects a section from the menu before the activity is recreated.
		TaskTest.menu(controller.get(), 3);
		Callable<View> published = () -> controller.get().getSupportFragmentManager().getFragments().stream()
				.filter(fragment -> fragment instanceof Micro_chatAct.Ipublish).findFirst().get().getView();
		shadowOf(Looper.getMainLooper()).idle();
		// Waits for the first load to finish, so the recreation does not interrupt a refresh in
		// progress.
		AppRun.waitUntil(() -> !((PullToRefreshListView) published.call().findViewById(R.id.Micro_Chat_listview)).isRefreshing());
		// recreate() destroys the activity and builds it again, and the fragment manager restores
		// its sections, so the lookup below must run again.
		controller.recreate();
		View mine = published.call();
		assertEquals("我发布的", ((TextView) mine.findViewById(R.id.main_settext)).getText().toString());
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.Micro_Chat_listview)).getRefreshableView();
		// The adapter's count includes headers and footers, so the data rows have arrived only
		// when it is larger than both together.
		AppRun.waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			// Every data row between the headers and footers belongs to the signed-in member, so
			// the restored section still shows only that member's own posts.
			assertEquals(1001, ((Micro_Chat_bean) list.getAdapter().getItem(i)).getMember_id());
		}
	}

	/** Stands in for the phone's media store: the chosen file's path in column 1, as Micro_newChat reads it. */
	public static class ChosenMedia extends ReadOnlyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Column 1 is "_data", the column that holds the file path.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
			cursor.addRow(new Object[] { 1, uri.getPath() });
			return cursor;
		}
	}

	/** From the feed, the new post's media button, then the voice (0) or video (1) item, choosing file: the screen with it. */
	static Activity chooseMedia(Activity chat, int item, File file, String type) throws Exception {
		// Registers the provider under the authority that the uris built below use.
		Robolectric.setupContentProvider(ChosenMedia.class, "chosen.media");
		feed(chat).findViewById(R.id.public_add_homepage).performClick();
		Activity compose = AppRun.followStartedActivity();
		compose.findViewById(R.id.micro_chat_new_media).performClick();
		// The compose screen closes itself when the media button opens the media screen.
		assertTrue(compose.isFinishing());
		Activity media = AppRun.followStartedActivity();
		media.findViewById(R.id.micro_chat_new_media).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem);
		// The dialog offers exactly two items, so the item index selects voice (0) or video (1).
		assertEquals(Arrays.asList("语音", "视频"), Arrays.asList(items.getAdapter().getItem(0), items.getAdapter().getItem(1)));
		items.performItemClick(null, item, item);
		Intent choose = shadowOf(media).getNextStartedActivityForResult().intent;
		// The chooser asks for the MIME type that matches the chosen item.
		assertEquals(type, choose.getType());
		// The file's absolute path begins with "/", so it joins directly onto the authority to
		// form the uri.
		shadowOf(media).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://chosen.media" + file.getPath())));
		// The media screen lists the chosen file by name.
		assertTrue(shown(media), shown(media).contains(file.getName()));
		return media;
	}

	@Test
	public void publishesAVideo() throws Exception {
		Activity chat = openFeed("wangqiang");
		File video = File.createTempFile("meeting", ".mp4");
		Files.write(video.toPath(), new byte[] { 1, 2, 3, 4 });
		Activity media = chooseMedia(chat, 1, video, "video/*");
		((EditText) media.findViewById(R.id.micro_chat_new_edit)).setText("培训录像");
		media.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(media::isFinishing);
		assertEquals("培训录像", stored(0).getString("content"));
		// Choosing video stores media_type 1, matching its index in the dialog.
		assertEquals(1, stored(0).getInt("media_type"));
		assertTrue(stored(0).getString("media").endsWith(video.getName()));
		// Pausing and resuming the feed makes it reload and pick up the new post.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
		AppRun.waitUntil(() -> posts(chat).get(0).equals("培训录像"));
		// A post with media shows its media area in the feed row.
		assertEquals(View.VISIBLE, row(chat, "培训录像").findViewById(R.id.micro_media_lay).getVisibility());
	}

	@Test
	public void failedVoiceUploadLeavesPostUnsent() throws Exception {
		Activity chat = openFeed("lina");
		int before = MicroChatHandler.running.posts.size();
		// The empty temp file, the voice item and its MIME type make this upload fail.
		Activity media = chooseMedia(chat, 0, File.createTempFile("silence", ".mp3"), "audio/x-mpeg");
		media.findViewById(R.id.title_right).performClick();
		String message = media.getString(R.string.error_51002);
		AppRun.waitUntil(() -> ShadowToast.showedToast(message));
		assertTrue(ShadowToast.showedToast(message));
		// The media screen shows the failure in its own text as well as in the toast.
		assertTrue(shown(media), shown(media).contains("上传失败"));
		assertFalse(media.isFinishing());
		assertEquals(before, MicroChatHandler.running.posts.size());
	}

	@Test
	public void aVoiceFileGoneBeforeItsUploadFails() throws Exception {
		Activity chat = openFeed("lina");
		// the media store still lists a file that was deleted
		Activity media = chooseMedia(chat, 0, new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.mp3"), "audio/x-mpeg");
		media.findViewById(R.id.title_right).performClick();
		String message = media.getString(R.string.upload_failure);
		AppRun.waitUntil(() -> ShadowToast.showedToast(message));
		assertTrue(ShadowToast.showedToast(message));
		// This failure shows the general upload-failure string, not the server error shown for an
		// empty file.
		assertTrue(shown(media), shown(media).contains(message));
	}
}
