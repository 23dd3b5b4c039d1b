package com.pelridex.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelridex.newsapp.adapter.NewslistAdapter;
import com.pelridex.newsapp.config.Config;
import com.pelridex.newsapp.entity.News;
import com.pelridex.newsapp.test.Myinfotext;
import com.pelridex.newsapp.tools.AjaxThread;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Each task of the app, run through its activities against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewsAppTest {

	static NewsServer server;
	static final int[] BUTTONS = {R.id.imageButton, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4, R.id.imageButton5, R.id.imageButton6};
	static final String[] CHANNELS = {"新闻资讯", "热点讨论", "登记实务", "专家智库", "自然资源", "法律法规"};

	@BeforeClass
	public static void startServer() throws Exception {
		server = NewsServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointConfig() {
		Config.server_url = "http://127.0.0.1:" + server.port();
		Config.server_ajaxurl = Config.server_url + "/ajax";
	}

	/** Runs the main looper until done holds, for 5 s at the most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static MainActivity home() throws InterruptedException {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> home.banners != null && home.hotnews != null);
		return home;
	}

	static Intent started(Activity activity, Class<?> target) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void assertOpensArticle(Activity activity, int type, int id) {
		Intent intent = started(activity, DetailActivity.class);
		assertEquals(type, intent.getIntExtra("type", -1));
		assertEquals(id, intent.getIntExtra("id", 0));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void homeScreenShowsDateBannersAndTwoHotNews() throws Exception {
		MainActivity home = home();
		assertEquals(new SimpleDateFormat("MM月dd日 星期").format(new Date())
				+ "日一二三四五六".charAt(LocalDate.now().getDayOfWeek().getValue() % 7), text(home, R.id.todaydesc));
		for (int i = 0; i < 6; i++) assertEquals(CHANNELS[i], text(home, BUTTONS[i]));
		assertEquals(3, home.banners.size());
		ViewPager vp = home.findViewById(R.id.headerview);
		await(() -> vp.getCurrentItem() > 999);
		assertEquals(home.banners.get(vp.getCurrentItem() % 3).getTitle(), text(home, R.id.acticle_title));
		ListView hot = home.findViewById(R.id.newslilst);
		assertEquals(2, hot.getAdapter().getCount());
		assertEquals("登记便民服务月启动", home.hotnews.get(0).getTitle());
		assertEquals("历史登记档案全部完成数字化整理。", home.hotnews.get(1).getDescription());
	}

	static Handler handleajax(MainActivity home) throws Exception {
		Field handler = MainActivity.class.getDeclaredField("handleajax");
		handler.setAccessible(true);
		return (Handler) handler.get(home);
	}

	@Test
	public void carouselGivesEachVisiblePageItsOwnView() throws Exception {
		MainActivity home = home();
		home.timer.cancel();
		home.timer = null;
		ViewPager vp = home.findViewById(R.id.headerview);
		for (int n = 0; n <= 2; n++) {
			Message reply = Message.obtain(handleajax(home), MainActivity.AjaxBanner);
			reply.getData().putString("result", "{\"banners\":[" + String.join(",", Collections.nCopies(n, "{\"id\":1,\"title\":\"t\",\"titleimg\":\"a.png\"}")) + "]}");
			reply.sendToTarget();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(n == 2, home.timer != null);
			// as onResume does: the page and both neighbours each show a view of their own
			vp.setCurrentItem(999);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(n == 0 ? 0 : 3, vp.getChildCount());
		}
	}

	@Test
	public void tappingBannerAndHotNewsOpensTheirArticles() throws Exception {
		MainActivity home = home();
		ViewPager vp = home.findViewById(R.id.headerview);
		assertEquals(3, vp.getChildCount());
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < 3; i++) {
			vp.getChildAt(i).performClick();
			Intent intent = started(home, DetailActivity.class);
			assertEquals(2, intent.getIntExtra("type", -1));
			ids.add(intent.getIntExtra("id", 0));
		}
		assertEquals(Set.of(1, 2, 3), ids);
		ListView hot = home.findViewById(R.id.newslilst);
		hot.performItemClick(null, 1, 1);
		assertOpensArticle(home, 0, 107);
	}

	@Test
	public void channelListsLoadPageByPageAndOpenArticles() throws Exception {
		MainActivity home = home();
		for (int c = 1; c <= 6; c++) {
			home.findViewById(BUTTONS[c - 1]).performClick();
			Intent intent = started(home, NewslistActivity.class);
			assertEquals(c, intent.getIntExtra("channelid", 0));
			NewslistActivity list = Robolectric.buildActivity(NewslistActivity.class, intent).setup().get();
			assertEquals(CHANNELS[c - 1], text(list, R.id.newsltitle));
			await(() -> list.newsList != null);
			if (c != 1 && c != 4) continue;
			assertEquals(6, list.newsList.size());
			assertEquals(c * 100 + 8, list.newsList.get(0).getId());
			// scrolling stops short of the last row: nothing more is asked for
			list.onScroll(list.ls, 0, 4, 6);
			list.onScrollStateChanged(list.ls, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(6, list.newsList.size());
			// it stops on the last row: the next ids below the last one are appended
			list.onScroll(list.ls, 2, 4, 6);
			list.onScrollStateChanged(list.ls, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// stopping there again before the reply asks for the same page no second time
			list.onScrollStateChanged(list.ls, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			await(() -> list.newsList.size() >= 8);
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c * 100 + 1, list.newsList.get(7).getId());
			assertEquals(8, list.ls.getAdapter().getCount());
			list.ls.performItemClick(null, 7, 7);
			assertOpensArticle(list, c == 4 ? 1 : 0, c * 100 + 1);
		}
	}

	static void pressEnter(SearchActivity search, String keyword) {
		EditText box = search.findViewById(R.id.searchView);
		box.setText(keyword);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void searchFindsPagesByDateAndOpensArticles() throws Exception {
		MainActivity home = home();
		home.entersearch(null);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started(home, SearchActivity.class)).setup().get();
		assertEquals("新闻搜索", text(search, R.id.newsltitle));
		pressEnter(search, "");
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, search.adapter.getCount());
		pressEnter(search, "专家");
		await(() -> search.adapter.getCount() >= 6);
		assertEquals("2026-11-17 14:00", search.newsList.get(0).getDate());
		search.onScroll(search.ls, 2, 4, 6);
		search.onScrollStateChanged(search.ls, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		search.onScrollStateChanged(search.ls, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> search.adapter.getCount() >= 8);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, search.adapter.getCount());
		assertEquals("2026-11-10 14:00", search.newsList.get(7).getDate());
		search.ls.performItemClick(null, 0, 0);
		assertOpensArticle(search, 1, 408);
		// a new search lays the list out again before its reply, then shows only the new results
		pressEnter(search, "专家");
		search.ls.layout(0, 0, 360, 320);
		await(() -> search.adapter.getCount() == 6);
	}

	@Test
	public void messageFormChecksItsFieldsThenPostsThem() throws Exception {
		MainActivity home = home();
		shadowOf(home).clickMenuItem(R.id.leavemessage);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("给编辑留言", shadowOf(dialog).getTitle());
		String[][] forms = {{"", "13800000000", "a@b.cn", "请输入留言内容"}, {"你好", "1380000", "a@b.cn", "请输入正确的手机号码"},
				{"你好", "13800000000", "ab.cn", "请输入正确的邮箱"}, {"你好", "13800000000", "a@b.cn", "留言成功"}};
		int stored = server.messages.size();
		for (String[] form : forms) {
			((EditText) home.messageview.findViewById(R.id.edit_message)).setText(form[0]);
			((EditText) home.messageview.findViewById(R.id.edit_mobile)).setText(form[1]);
			((EditText) home.messageview.findViewById(R.id.edit_email)).setText(form[2]);
			((ViewGroup) home.messageview).getChildAt(3).performClick();
			await(() -> form[3].equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(stored + (form[3].equals("留言成功") ? 1 : 0), server.messages.size());
		}
		assertEquals("你好", server.messages.get(stored).get("question.content"));
		assertEquals("a@b.cn", server.messages.get(stored).get("question.email"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void negativeErrorcodeKeepsTheFormOpen() throws Exception {
		MainActivity home = home();
		shadowOf(home).clickMenuItem(R.id.leavemessage);
		AjaxThread post = AjaxThread.getInstance(handleajax(home), Config.server_ajaxurl + "/saveQuestion",
				MainActivity.SENDMESSAGE).setMethod(AjaxThread.POST).setParams(Map.of("question.content", "你好"));
		post.start();
		post.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.leavedlg.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOnHomeAsksBeforeExit() throws Exception {
		MainActivity home = home();
		for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("确定要退出示例资讯平台么?", shadowOf(dialog).getMessage());
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, home.isFinishing());
		}
	}

	@Test
	public void articleViewLoadsItsUrlOrTheErrorPage() throws Exception {
		Intent intent = new Intent().putExtra("type", 1).putExtra("id", 401);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		assertEquals("新闻内容", text(detail, R.id.newsltitle));
		ShadowWebView web = shadowOf(detail.wv);
		assertEquals(Config.server_url + "/clientshow/requiredetail?type=1&id=401", web.getLastLoadedUrl());
		web.getWebViewClient().onReceivedError(detail.wv, -2, "no server", web.getLastLoadedUrl());
		assertEquals("file:///android_asset/error.html", web.getLastLoadedUrl());
		assertTrue(new String(detail.getAssets().open("error.html").readAllBytes(), "UTF-8").contains("页面加载失败"));
	}

	@Test
	public void backAndUpCloseTheOtherScreensWithTheReverseSlide() {
		for (Class<? extends Activity> screen : List.of(DetailActivity.class, NewslistActivity.class, SearchActivity.class)) {
			for (boolean up : new boolean[] {false, true}) {
				Activity activity = Robolectric.buildActivity(screen).setup().get();
				if (up) shadowOf(activity).clickMenuItem(android.R.id.home);
				else activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				assertTrue(activity.isFinishing());
				assertEquals(R.animator.slide_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
				assertEquals(R.animator.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
			}
		}
	}

	@Test
	public void myinfotextDrawsTheAttackAttribute() {
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.attack, "7").addAttribute(R.attr.hp, "90").build();
		Myinfotext view = new Myinfotext(Robolectric.buildActivity(Activity.class).get(), attrs);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		assertEquals("攻击:7", shadowOf(canvas).getDrawnTextEvent(0).text);
	}

	@Test
	public void ajaxThreadGetsAndPostsOnItsOwnThread() throws Exception {
		List<Message> replies = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		};
		AjaxThread get = AjaxThread.getInstance(handler, Config.server_ajaxurl + "/requirebanners", 5);
		AjaxThread post = AjaxThread.getInstance(handler, Config.server_ajaxurl + "/saveQuestion").setMethod(AjaxThread.POST)
				.setParams(Map.of("question.content", "c", "question.contact", "13800000000", "question.email", "e@x"));
		get.start();
		get.join();
		post.start();
		post.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, replies.get(0).what);
		assertTrue(replies.get(0).getData().getString("result").contains("登记信息平台上线"));
		assertEquals(1, replies.get(1).what);
		assertEquals("{\"errorcode\":0}", replies.get(1).getData().getString("result"));
	}

	@Test
	public void failedRequestsLeaveTheScreensAsTheyWere() throws Exception {
		NewsServer gone = NewsServer.start(0);
		gone.stop();
		Config.server_url = "http://127.0.0.1:" + gone.port();
		Config.server_ajaxurl = Config.server_url + "/ajax";
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		NewslistActivity list = Robolectric.buildActivity(NewslistActivity.class).setup().get();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(home.banners);
		assertNull(((ListView) home.findViewById(R.id.newslilst)).getAdapter());
		assertEquals("", text(home, R.id.acticle_title));
		assertNull(list.newsList);
	}

	@Test
	public void rowImagesComeFromTheChannelsFolder() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<News> rows = List.of(new News(1, "t", "a.png", "d"), new News(2, "t", "news/b.png", "d"));
		String[][] expected = {{"/images/news/a.png", "/images/news/b.png"}, {"/images/tank/a.png", "/images/news/b.png"}};
		for (int channel : new int[] {0, 4}) {
			NewslistAdapter adapter = new NewslistAdapter(activity, rows, channel);
			for (int i = 0; i < 2; i++) {
				ImageView image = adapter.getView(i, null, null).findViewById(R.id.newsimage);
				String uri = ImageLoader.getInstance().getLoadingUriForView(image);
				assertTrue(uri, uri.startsWith(Config.server_url + expected[channel / 4][i]));
			}
		}
	}
}
