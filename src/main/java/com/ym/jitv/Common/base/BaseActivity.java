/*
 * Supplies the shared activity shell: onCreate sets the base layout, keeps the screen on, records
 * the screen size, registers with BaseApplication and puts a title bar into a title container that
 * starts hidden. Subclasses fill the ViewStub through inflateStub, which then assigns each null
 * field carrying BindView and attaches ViewEventListener instances set up with the method names
 * from the annotation. The title and loading-overlay helpers only change the text or visibility of
 * views made here. postLoadingVisible defers the overlay change through a handler created with the
 * activity.
 */
package com.ym.jitv.Common.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.binding.BindView;
import com.ym.jitv.Common.binding.ViewEventListener;
import com.ym.jitv.R;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.util.ScreenUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 基础activity，默认隐藏标题bar
 */
public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity implements ClickFilter {

	protected RelativeLayout titleLayout;
	protected int screenWidth;
	protected int screenHeight;
	private TitleBar titleView;
	ViewStub viewStub;

	private View loadingView = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base layout must be set first, because the stub and the title container below are
		// looked up in it.
		setContentView(R.layout.base);
		keepScreenOn();
		BaseApplication.getInstance().setActivity(this);

		// 屏幕参数
		screenWidth = ScreenUtil.getScreenWidth(this);
		screenHeight = ScreenUtil.getScreenHeight(this);

		viewStub = (ViewStub) findViewById(R.id.stub);
		titleLayout = (RelativeLayout) findView(R.id.rl_add_title_base);
		// A null from createTitleView selects the default TitleBar, and only this path assigns
		// titleView, so setTitleText depends on this default bar.
		if (createTitleView() == null) {
			ImageView connState = new ImageView(this);
			titleView = new TitleBar.Builder(this).withBackground(R.color.titlebar_bg).addView(connState)
					.withConnStateImage(connState).withTitle("待根据url改变").withClickFilter(this).build();
			titleLayout.addView(titleView);
		} else {
			titleLayout.addView(createTitleView());
		}

		// The bar is built but starts hidden; setTitleText and the show methods make it visible.
		titleLayout.setVisibility(View.GONE);
	}

	/**
	 * 隐藏顶部标题bar	 */
	protected void hideTitleBar() {
		titleLayout.setVisibility(View.GONE);
	}

	/**
	 * 替换顶部标题bar
	 */
	protected void onStateChanged(TitleBar titleBar) {
		// Removing first ensures the container holds one bar at a time.
		titleLayout.removeAllViews();
		titleLayout.addView(titleBar);
	}
	@Override
	protected void onStart() {
		// Handing the activity to BaseApplication again on each start, not only in onCreate,
		// repeats the registration whenever this activity comes back to the foreground.
		BaseApplication.getInstance().setActivity(this);
		super.onStart();
	}

	public abstract View createTitleView();

	/**
	 * 保持屏幕常亮
	 */
	public void keepScreenOn() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 添加一个共用的加载动画。
	 */
	private void addLoadingView() {
		// Inflated with no parent and added over the whole window with addContentView, so the
		// overlay covers the base layout instead of sitting inside the stub.
		loadingView = AppConfig.layoutInflater.inflate(R.layout.view_loading, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		getWindow().addContentView(loadingView, layoutParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 把布局加载到ViewStub中，并绑定带注解的控件
	 */
	public View inflateStub(int id) {
		// A ViewStub removes itself from its parent on inflate, so this works once per activity; a
		// second call throws because the stub no longer has a parent.
		viewStub.setLayoutResource(id);
		View childview = viewStub.inflate();
		// Binding runs after inflation so findViewById can reach the views of the new layout.
		bindViewAnnotations();
		return childview;
	}

	/**
	 * 设置标题名称
	 *
	 * @param title
	 */
	public void setTitleText(String title) {
		titleLayout.setVisibility(View.VISIBLE);
		titleView.setTitle(title);
	}

	/**
	 * 设置标题条可见
	 *
	 * @param layout
	 */
	public void showTitleBarById(int layout) {
		titleLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题条可见
	 *
	 * @param title            标题文字
	 * @param leftId           左侧图片id
	 * @param rightClick       右侧图片点击事件
	 * @param leftClickVisible 左触发点击是否可见
	 */
	public void showTitleBarWithText(String title, int leftId, View.OnClickListener rightClick, boolean leftClickVisible) {
		titleLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题条可见
	 *
	 * @param leftId           左侧图片id
	 * @param rightId          右侧图片id
	 * @param rightClick       右侧图片点击事件
	 * @param leftClickVisible 左触发点击是否可见
	 */
	public void showTitleBarWithIcons(int leftId, int rightId, View.OnClickListener rightClick, boolean leftClickVisible) {
		titleLayout.setVisibility(View.VISIBLE);
	}



	/**
	 * 空实现
	 *
	 * @param rightClick
	 */
	public void setTitleClickListener(View.OnClickListener rightClick) {

	}

	/**
	 * 加载框显示
	 *
	 * @param visible
	 */
	public void setLoadingVisible(boolean visible) {
		// The overlay is created on first use and kept, so it is added to the window only once.
		if (loadingView == null) {
			addLoadingView();
		}

		if (visible) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}

	}
	/**
	 * 延迟200毫秒设置加载框显示
	 * @param visible
	 */
	public void postLoadingVisible(final boolean visible) {
		// The change runs 200 ms later, so a direct setLoadingVisible call made within that delay
		// is overridden when this one runs.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setLoadingVisible(visible);
			}
		}, 200);
	}

	/**
	 * 为带BindView注解且尚未赋值的字段查找控件并绑定事件
	 */
	private void bindViewAnnotations() {

		// getDeclaredFields returns only the runtime class's own fields, so annotated fields
		// declared in an intermediate superclass are not bound.
		Field[] fields = this.getClass().getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					{
						Object obj = field.get(this);
						// Fields that already hold a value are skipped, so a repeated pass never
						// replaces or rebinds them.
						if (obj == null)//not applied
						{
							BindView bindView = field.getAnnotation(BindView.class);
							if (bindView != null) {
								field.set(this, this.findViewById(bindView.viewId()));
								// The codes 0 to 3 select the listener kinds handled in
								// bindListener; an empty method name in the annotation leaves that
								// kind unset.
								bindListener(field, bindView.clickMethod(), 0);
								bindListener(field, bindView.longClickMethod(), 1);
								bindListener(field, bindView.itemClickMethod(), 2);
								bindListener(field, bindView.itemLongClickMethod(), 3);
							}
						}
					}
				} catch (Exception e) {
					// The catch sits inside the loop, so one failing field is printed and the
					// remaining fields are still processed.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 按类型给字段中的控件设置事件监听
	 *
	 * @param bindListener 0:点击 1:长按 2:列表项点击 3:列表项长按
	 */
	private void bindListener(Field field, String methodStr, int bindListener) throws Exception {
		// A blank or whitespace-only name means no listener of this kind.
		if (methodStr == null || methodStr.trim().length() == 0) {
			return;
		}
		Object _field = field.get(this);
		switch (bindListener) {
			case 0:
				if (_field instanceof View) {
					((View) _field).setOnClickListener(new ViewEventListener(this).setClickMethod(methodStr));
				}
				break;
			case 1:
				if (_field instanceof View) {
					((View) _field).setOnLongClickListener(new ViewEventListener(this).setLongClickMethod(methodStr));
				}
				break;
			case 2:
				// Item listeners are set only on AbsListView subclasses such as ListView or
				// GridView; other views get none without any error.
				if (_field instanceof AbsListView) {
					((AbsListView) _field).setOnItemClickListener(new ViewEventListener(this).setItemClickMethod(methodStr));
				}
				break;
			case 3:
				if (_field instanceof AbsListView) {
					((AbsListView) _field).setOnItemLongClickListener(new ViewEventListener(this).setItemLongClickMethod(methodStr));
				}
				break;
		}
	}

	/**
	 * 只持有activity弱引用的handler
	 */
	private static class WeakHandler extends Handler {

		/**
		 * Being a static nested class, the handler holds no implicit reference to the enclosing
		 * activity; the activity is kept only through this WeakReference.
		 */
		private final WeakReference<BaseActivity> activity;

		/**
		 * Instantiates a new weak handler.
		 *
		 * @param activity the activity
		 */
		public WeakHandler(BaseActivity activity) {
			this.activity = new WeakReference<BaseActivity>(activity);
		}
	}
	public Handler getHandler() {
		if (handler == null) {
			handler = new WeakHandler(this);
		}
		return handler;
	}
	/**
	 * Created when the activity object is constructed; the no-argument Handler constructor binds
	 * to the constructing thread's looper, which for an activity is the main thread.
	 */
	private WeakHandler handler = new WeakHandler(this);

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(final int viewId) {
		// The cast is unchecked, so a wrong target type fails with ClassCastException at the point
		// where the result is assigned.
		return (T) findViewById(viewId);
	}

	@Override
	public boolean allowClick(int id) {
		return false;
	}
}
