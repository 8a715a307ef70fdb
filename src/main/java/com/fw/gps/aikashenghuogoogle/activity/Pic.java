/*
 * Shows the photos of the selected device, fetched from a web service. getPotos sends a
 * GetDevicePhoto request tagged with id 0. onWebServiceReceive parses the reply into imgList and
 * calls setPhotos, which fills the ViewFlipper with pages of three thumbnails and shows the first
 * photo in the main image view. Tapping a thumbnail moves index and the main image. Delete sends
 * DelDevicePhoto tagged 100 for the photo at index, and a reply of "1" reloads the list. Swipes
 * reach onFling through the GestureDetector and flip pages the same way the pre/next buttons do.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import com.fw.gps.aikashenghuogoogle.util.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.ImageManager2;
import com.fw.gps.aikashenghuogoogle.util.WebService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pic extends Activity implements WebService.WebServiceListener,GestureDetector.OnGestureListener ,View.OnTouchListener{

	/**
	 * Zero means nothing has been loaded yet, so onWindowFocusChanged does the first load and
	 * onResume handles later device changes.
	 */
	private int deviceId = 0;
	
	/**
	 * Photo records from the last successful reply, each read for "id", "url" and "createTime";
	 * null until the first reply arrives.
	 */
	private JSONArray imgList;
	
	private ImageManager2 im;
	
	private Button button_next,button_pre,button_del;
	
	/**
	 * Parallel to imgList: entry i is the thumbnail for record i, and its view id is also i.
	 */
	private ImageView[] listImage;
	
	private ImageView imageView_Main;
	
	/**
	 * Position of the highlighted photo in both imgList and listImage; setPhotos resets it to 0
	 * and the delete button acts on it.
	 */
	private int index;
	
	DisplayMetrics dm;
	
	 private GestureDetector detector;
	 private ViewFlipper flipper;
    /**
     * x1/y1 are set on ACTION_DOWN in onTouch and x2/y2 on ACTION_UP, so only a down-then-up pair
     * compares meaningfully.
     */
    private float x1,x2,y1,y2;
    /**
     * Horizontal distance in pixels that a fling must exceed to change page.
     */
    private static final int FLING_MIN_DISTANCE = 100;
    
    TextView textView_Title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.pic);
		imageView_Main = (ImageView) findViewById(R.id.imageView_Main);
		dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// The main image spans the screen width at a 4:3 ratio, dividing first: width 1080 gives
		// 1080/4*3 = 810, and width 1081 also gives 270*3 = 810.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(dm.widthPixels, dm.widthPixels / 4 * 3);
		mParams.gravity = Gravity.CENTER_HORIZONTAL ;
		imageView_Main.setLayoutParams(mParams);
		
		textView_Title = (TextView) findViewById(R.id.textView_Title);
		
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		// Receives the events forwarded by onTouchEvent and onTouch; its callbacks are this
		// class's OnGestureListener methods.
		detector = new GestureDetector(this);
		
		im = ImageManager2.from(this);
		
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getPotos();
			}
		});
		
		button_del = (Button) findViewById(R.id.button_del); 
		button_pre = (Button) findViewById(R.id.button_pre); 
		button_pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Previous uses the right-push animations and next uses the left ones, matching
				// the swipe directions in onFling.
				flipper.setInAnimation(AnimationUtils.loadAnimation(Pic.this, R.anim.push_right_in));   
				flipper.setOutAnimation(AnimationUtils.loadAnimation(Pic.this, R.anim.push_right_out));   
				flipper.showPrevious(); 
			}
		});
		button_next = (Button) findViewById(R.id.button_next); 
		button_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(Pic.this, R.anim.push_left_in));   
				flipper.setOutAnimation(AnimationUtils.loadAnimation(Pic.this, R.anim.push_left_out));   
				flipper.showNext(); 
			}
		});
		
		button_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog only opens when index points at an existing record, so the confirm
				// handler can read imgList at index.
				if(imgList != null && imgList.length() >0 && index < imgList.length()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Pic.this);
					
		            builder.setMessage(R.string.sure_to_delete);
		            builder.setTitle(R.string.notice);
		            builder.setPositiveButton(R.string.confirm,
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int which) {
									try {
										JSONObject item = imgList.getJSONObject(index);
										// Id 100 routes the reply to the delete branch of
										// onWebServiceReceive.
										WebService delete = new WebService(Pic.this, 100, true, "DelDevicePhoto");
										HashMap<String, Object> property = new HashMap<String, Object>();
										property.put("PhotoID", item.getString("id"));
										delete.addWebServiceListener(Pic.this);
										delete.SyncGet(property);
									} catch (JSONException e) {
										e.printStackTrace();
									}
		                        }
		                    });

		            builder.setNegativeButton(R.string.cancel,
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int which) {
		                            dialog.dismiss();
		                        }
		                    });
		            builder.create().show();
				}
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only a focus change while no device is loaded triggers a load; once deviceId is set,
		// later focus changes skip this.
		if(deviceId == 0) {
			if(deviceId != AppData.GetInstance(Pic.this).getSelectedDevice()) {
				deviceId = AppData.GetInstance(Pic.this).getSelectedDevice();
				textView_Title.setText(AppData.GetInstance(Pic.this).getSelectedDeviceName());
				getPotos();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Once a device is shown, returning to the screen reloads only if the selected device was
		// changed elsewhere.
		if(deviceId != 0) {
			if(deviceId != AppData.GetInstance(Pic.this).getSelectedDevice()) {
				deviceId = AppData.GetInstance(Pic.this).getSelectedDevice();
				textView_Title.setText(AppData.GetInstance(Pic.this).getSelectedDeviceName());
				getPotos();
			}
		}
	}
	
	private void getPotos() {
		// Resets the main image to the placeholder before the request, so the previous device's
		// photo is not shown while waiting.
		imageView_Main.setImageResource(R.drawable.main_pic);
		WebService ws = new WebService(this, 0, true, "GetDevicePhoto");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(Pic.this).getSelectedDevice());
		property.put("TimeZones", AppData.GetInstance(Pic.this).getTimeZone());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	@Override
	public void onWebServiceReceive(String method, int id, String response) {
		try {
			// The id separates list replies (0, JSON with a "state" field) from delete replies
			// (100, compared as plain text).
			if(id == 0) {
				JSONObject json = new JSONObject(response);
				int state = json.getInt("state");
				if (state == 0) {
					if (id == 0) {
						imgList = json.getJSONArray("photos");
						setPhotos();
					}
				} else if (state == 2002) {
					imgList = new JSONArray(); // no photos left: drop the old thumbnails
					setPhotos();
					Toast.makeText(this, R.string.no_result, 3000).show();
				} else {
					Toast.makeText(this, R.string.getdataerror, 3000).show();
				}
			} else if(id == 100) {
				// Any other reply, numeric or not, is a failed delete.
				if("1".equals(response)) {
					Toast.makeText(this, R.string.deleteSuccess, 3000).show();
					// Reloading rebuilds the thumbnails, and setPhotos puts the selection back on
					// the first photo.
					getPotos();
				} else {
					Toast.makeText(this, R.string.deleteFailed, 3000).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setPhotos() {
		// Pages are rebuilt from scratch on every list reply.
		flipper.removeAllViews();
		// Three thumbnails per row at 3:2, for example flipper width 720 gives 240 by 160.
		int width = flipper.getWidth() / 3;
		int height = (int) (((float)width / 3) * 2);
		Log.i("width", String.valueOf(width));
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(width, height);
		mParams.gravity = Gravity.CENTER_HORIZONTAL ;

		// Clears the old highlight before listImage is replaced; index still refers to the old
		// array here.
		if(listImage != null && listImage.length > 0) {
			listImage[index].setBackgroundResource(R.drawable.pic_bg);
		}
		index = 0;
		listImage = new ImageView[imgList.length()];
		LinearLayout linearLayout = null;
		for (int i = 0; i < imgList.length(); i++) {
			try {
				JSONObject item = imgList.getJSONObject(i);
				if (i == 0) {
					im.displayImage(imageView_Main, item.getString("url"), R.drawable.main_pic);
					TextView tv = (TextView) findViewById(R.id.textView_Time);
					tv.setText(item.getString("createTime"));
				}
				
				// Every third photo starts a new horizontal row, and each row is one flipper page:
				// 7 photos give pages of 3, 3 and 1.
				if (i % 3 == 0) {
					linearLayout = new LinearLayout(this);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					flipper.addView(linearLayout);
				}

				ImageView imageView = new ImageView(this);
				imageView.setPadding(10, 10, 10, 10);
				imageView.setLayoutParams(mParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setAdjustViewBounds(true);
				imageView.setMaxHeight(height);
				imageView.setMaxWidth(width);
				// The id equals the position, and the click listener reads it back to index
				// imgList and listImage.
				imageView.setId(i);
				// Touches on thumbnails go to onTouch, so a swipe that starts on a thumbnail can
				// still flip pages.
				imageView.setOnTouchListener(this);
				listImage[i] = imageView;
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// Unhighlights the old thumbnail before index changes and highlights
							// the new one at the end; swapping the order would leave two or none
							// highlighted.
							listImage[index].setBackgroundResource(R.drawable.pic_bg);
							index = v.getId();
							JSONObject item1 = imgList.getJSONObject(index);
							TextView tv = (TextView) findViewById(R.id.textView_Time);
							tv.setText(item1.getString("createTime"));
							im.displayImage(imageView_Main, item1.getString("url"), R.drawable.main_pic);
							listImage[index].setBackgroundResource(R.drawable.pic_bg_selected);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// Loads the thumbnail at the thumbnail size, with pic_bg as the placeholder.
				im.displayImage(imageView, item.getString("url"), R.drawable.pic_bg, width, height);
				linearLayout.addView(imageView);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Highlights photo 0, which setPhotos already shows in the main view.
		if(listImage.length > 0) {
			listImage[index].setBackgroundResource(R.drawable.pic_bg_selected);
		}
	}
	
	@Override  
    public boolean onTouchEvent(MotionEvent me) { 
		// Touches outside the thumbnails go straight to the detector.
		return detector.onTouchEvent(me);
    } 
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true lets the detector keep tracking the gesture so that onFling can fire.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A positive difference means the finger moved left: a start at 500 and an end at 350 give
		// 150, which exceeds 100, so the next page shows. A difference below -100 shows the
		// previous page.
		if(e1.getX() - e2.getX() > FLING_MIN_DISTANCE){  
		//左滑  
		 flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));   
         flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));   
         flipper.showNext();
         return true;
		}else if(e1.getX() - e2.getX() < -FLING_MIN_DISTANCE){//右滑  
			 flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));   
             flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));   
             flipper.showPrevious();
            return true;
        } 
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Records the start and feeds the detector, but returns false so the thumbnail can still
		// receive its click.
		if (event.getAction() == MotionEvent.ACTION_DOWN) { 
		    x1 = event.getX(); 
		    y1 = event.getY(); 
		    detector.onTouchEvent(event);
		    return false;
    	}else if (event.getAction() == MotionEvent.ACTION_UP) { 
            x2 = event.getX(); 
            y2 = event.getY(); 
            // An up event with under 6 px of horizontal travel counts as a tap, and false lets the
            // click listener run. Larger moves reach the detector either here or at the final
            // return.
            if(Math.abs(x1 - x2) < 6) {
            	return false;
            } else if(Math.abs(x1 - x2) > 60) {
            	return detector.onTouchEvent(event);
            }
    	} 
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}
}
