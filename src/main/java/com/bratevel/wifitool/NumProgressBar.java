/*
 * A RelativeLayout that inflates a background image, a progress image and a percentage label, and
 * stretches the progress image between a minimum width and the width its parent first offers.
 * setMax and setProgress clamp their values through applyMax and applyProgress, then call
 * updateLayout. updateLayout computes an integer percentage and gives the progress image new
 * layout params of that width. maxWidth is captured once, at the first onMeasure whose width mode
 * is not UNSPECIFIED, and that measure also applies any progress set earlier.
 */
package com.bratevel.wifitool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.util.helper.LogUtil;
import common.util.helper.SdkVersionUtil;

public class NumProgressBar extends RelativeLayout {
    private static final String TAG = NumProgressBar.class.getSimpleName();
	private ImageView backgroundView; // 背景
	private TextView percentageText; // 百分比文本
	private ImageView progressView; // 进度
	
	/**
	 * The constructor sets max to 100 and progress to 0.
	 */
	private int max;
	private int progress;
	
	// 最小宽度
	private int minWidth;
	// 根据父布局的 widthMeasureSpec 动态获取到的 最大宽度
	private int maxWidth;

	// 供布局文件调用的构造器
	public NumProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
        Log.e("NumProgressBar","进入NumProgressBar------");
		// 关联布局
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.progress_with_num, this);

		// 获取组件
		backgroundView  = (ImageView)findViewById(R.id.iv_background);
		progressView    = (ImageView)findViewById(R.id.iv_progress);
		percentageText = (TextView) findViewById(R.id.tv_percentage);

		// 其他初始化
		minWidth = getResources().getDimensionPixelSize(R.dimen.num_progressbar_min_width);      
	    // Max is applied before progress, so the progress clamp uses 100.
	    applyMax(100);//默认100
	    applyProgress(0);//默认0
	}
	
    /**
     * 根据当前进度，更新布局
     */
	private void updateLayout() {
		// percentage : 0~100
		int percentage = progress*100/max;
		// 当前的进度应该对应的宽度
		int currWidth = minWidth + (maxWidth-minWidth)*percentage/100;
		
		// Integer math, for example max 100, progress 40, minWidth 20 px and maxWidth 220 px give
		// 20 + 200 × 40 / 100 = 100 px; the height is 30 dp converted with the display density.
		progressView.setLayoutParams(new RelativeLayout.LayoutParams(currWidth, (int) (30*(getResources().getDisplayMetrics().density))));
		
        // 获取屏幕分辨率
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Log.e("NumProgressBar","density="+density+"  width="+screenWidth+"  height="+screenHeight);		

		// 百分比文本
        percentageText.setText(String.valueOf(percentage) + "%");
	}
	
	private void applyProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		// An unchanged value only skips the assignment; setProgress still calls updateLayout.
		if (progress == this.progress) {
			// No change from current.
			return;
		}
		this.progress = progress;
	}

    private void applyMax(int max) {
        if (max < 0) {
            max = 0;
        }
        if (max == this.max) {
            // No change from current.
            return;
        }
        this.max = max;
        // Lowering max pulls progress down with it; for example, progress 80 with a new max of 50
        // becomes 50.
        if (progress > max) {
            progress = max;
        }
    }	
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Log.e("NumProgressBar","进入onMeasure------");       
    	int measureMode = MeasureSpec.getMode(widthMeasureSpec);
    	int measureW = MeasureSpec.getSize(widthMeasureSpec);
    	String str = "onMeasure - mode: "+measureMode+" width:"+measureW;
        LogUtil.log(TAG, str);

        // 只在第一次初始化  maxWidth
        if(maxWidth>0){
        	// Once set, maxWidth is never changed, so later size changes from the parent do not
        	// rescale the bar.
        	return;
        }
        
        // 触发一次即可，防止动态变化
        if(measureMode==MeasureSpec.UNSPECIFIED){//a value of 0
        	// 由子组件自己决定
        	return;
        }else{
        	// An EXACTLY or AT_MOST width becomes the full-bar width, and the layout is recomputed
        	// so earlier progress shows at the right width.
        	maxWidth = measureW;
        	updateLayout();
            Log.e("NumProgressBar",str+"     fHeight="+backgroundView.getLayoutParams().height+"  widthMeasureSpec="+widthMeasureSpec+"   heightMeasureSpec="+heightMeasureSpec);
        }
    }
    
	public NumProgressBar(Context context) {
		this(context, null);
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
	    if (SdkVersionUtil.hasJellyBean()) {
	        // Applies to the inner background image, not to this layout; API 16 and above use
	        // setBackground, older versions the older method.
	        backgroundView.setBackground(background);
	    } else {
	        backgroundView.setBackgroundDrawable(background);
	    }		
	}

    @SuppressLint("NewApi")
	public void setProgressDrawable(Drawable progressDrawable) {
        if (SdkVersionUtil.hasJellyBean()) {
            // Only the progress image's background changes; its width stays under updateLayout's
            // control.
            progressView.setBackground(progressDrawable);
        } else {
            progressView.setBackgroundDrawable(progressDrawable);
        }
    }
	
	public void setMax(int max) {
		applyMax(max);
		updateLayout();
	}
	
	public void setProgress(int progress) {
		applyProgress(progress);
		updateLayout();
	}	
}
