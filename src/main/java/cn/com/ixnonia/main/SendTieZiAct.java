/*
 * An Android screen for writing a forum post: a title, content, a community picked from a spinner,
 * an anonymous toggle and up to nine photos. Photos enter either from the camera or from an in-app
 * album and come back through onActivityResult. The thumbnails in microBmList and the Items in
 * photoList are kept index-aligned, with the add tile added last while there is room. The send
 * button runs validate and then send, which hands the form fields and photo files to
 * HttpManagerMiShi. The server's replies come back to the handler, which reports the result and
 * closes the screen.
 */
package cn.com.ixnonia.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.ixnonia.main.model.Community;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerMiShi;
import cn.com.ixnonia.main.util.StringUtil;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.photo.AddImageGridAdapter;
import cn.com.ixnonia.photo.Item;
import cn.com.ixnonia.photo.PhotoAlbumActivity;
import cn.com.ixnonia.photo.PictureManageUtil;
import cn.com.ixnonia.photo.SelectPicPopupWindow;
import cn.com.ixnonia.photo.ViewPagerDeleteActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SendTieZiAct extends D3Activity{
	/**
	 * Form fields for the publish request; send overwrites every key it uses on each call.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private Map<String, File> files = new HashMap<String, File>();
	private HttpManagerMiShi http = null;
	@D3View(click = "onclick", id = R.id.top_back)
	private ImageView back;
	@D3View(id = R.id.title)
	private EditText Etitle;
	@D3View(id = R.id.info)
	private EditText Einfo;
	@D3View(click = "onclick", id = R.id.send)
	private ImageView send;
	private String title = null;
	private String info = null;
	/**
	 * Community id sent as communityId; the spinner listener sets it and validate rejects 0.
	 */
	private int quanzi = 1;
	@D3View(click = "onclick", id = R.id.quanzi)
	private Spinner spinner;// 选择圈子
	@D3View(click = "onclick", id = R.id.niming)
	private ToggleButton Eniming;
	private ArrayAdapter<String> adapter;// 下拉类表
	/**
	 * Set by the default branch of onclick to the position of the clicked view within viewList.
	 */
	private int click = 0;
	private List<Community> list = new ArrayList<Community>();
	private ProgressDialog dialog;
	@D3View(click = "onclick", id = R.id.bidu)
	private TextView Ebidu;
	private PopupWindow pop;

	private List<ImageView> viewList = new ArrayList<ImageView>();
	
	private int communityId = -1;
	/**
	 * Flipped by the niming click and sent as anony "1" or "0".
	 */
	private boolean isMiming = false;
	
	 private List<String> communityNames = new ArrayList<String>();
	 private LinearLayout mLayout;
	 private ScrollView sView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_tie);
		ExitManager.getInstance().addActivity(this);
		http = new HttpManagerMiShi(this, handler);
	    // Names are copied in MiShiAct.list order, so a spinner position is also an index into
	    // that list, which SpinnerSelectedListener relies on.
	    for(int i=0;i<MiShiAct.list.size();i++){
		communityNames.add(MiShiAct.list.get(i).getName());
		}
	     adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, communityNames);//创建一个ArrayAdapter对象
	     adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//为adapter设置下拉框的格式，可根据需要设置其他布局格式
	     spinner.setAdapter(adapter);//为Spinner绑定适配器adapter
	    spinner.setOnItemSelectedListener(new SpinnerSelectedListener()); //添加组件选中事件监听器
	     spinner.setVisibility(View.VISIBLE);//设置组件中的数据在页面中的可见模式，这里设置显示
		initPhoto();
	}
	 @Override
     protected void onPause() {
         super.onPause();
         if (pop != null)
              pop.dismiss();
     }

	 /**
	  * The popup is kept in pop so that onPause and toggle can dismiss it later.
	  */
	 public void initPop() {
	        // 声明一个弹出框并设置布局
	        View layout = LayoutInflater.from(this).inflate(
	        		R.layout.pop_chat, null);
	        // 设置布局后，创建弹出框true允许焦点
	        pop = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
	                LayoutParams.WRAP_CONTENT, true);
	        pop.setOutsideTouchable(true);// 这句代码点击外部不会使弹出框消失
	        pop.setFocusable(false);// 这句代码点击外部才会使弹出框消失

	        // 设置弹出框位置
	        pop.showAsDropDown(Ebidu);
	    }

	    public void toggle(){
	    	if(pop!=null&&pop.isShowing()){
	    	pop.dismiss();
	    	}
	    }


	/**
	 * ArrayAdapter renders each Community with toString in item_type_list; the chosen one's id
	 * goes into communityId, not into quanzi, which send uses.
	 */
	private void kindSelected(final List<Community> strs) {
		ArrayAdapter<Community> adapter = new ArrayAdapter<Community>(this,R.layout.item_type_list, strs);
		new AlertDialog.Builder(this)
				.setTitle("请选择讨论社区")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						communityId = strs.get(which).getId();
					}
				}).create().show();
	}
	
	
	private GridView gridView;
	private AddImageGridAdapter imgAdapter;
	private ImageView iv_photo;
	 
	
	private SelectPicPopupWindow menuWindow;
	
	private File mCurrentPhotoFile;
	private final int CAMERA_WITH_DATA = 3023;
     private final int PHOTO_PICKED_WITH_DATA = 3021;
    private final int PIC_VIEW_CODE = 2016;
    /**
     * The camera writes its full-size pictures here; initPhoto creates the folder when it is
     * missing.
     */
    private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
            + "/Android/data/com.photo.choosephotos");
    /**
     * Grid thumbnails: entry i belongs to photoList entry i, and addNewPic sits after the last
     * photo while fewer than nine are shown.
     */
    private ArrayList<Bitmap> microBmList = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> uploadPicture = new ArrayList<Bitmap>();
    private ArrayList<Item> photoList = new ArrayList<Item>();
    final int RESULT_CODE = 101;
    private Bitmap addNewPic;
    public void initPhoto() {
        iv_photo = (ImageView) findViewById(R.id.iv_photo);

        if (!PHOTO_DIR.exists() || !PHOTO_DIR.isDirectory())
            PHOTO_DIR.mkdirs();

        gridView = (GridView) findViewById(R.id.allPic);
        // 载入默认图片添加图片加号
        if(null == addNewPic){
        	addNewPic= BitmapFactory.decodeResource(getResources(),
         	       R.drawable.add); 
        	microBmList.add(addNewPic);
        }
         imgAdapter = new AddImageGridAdapter(this, microBmList);
         gridView.setAdapter(imgAdapter);
         gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                 // 最后一个item，添加图片
                 if (position == photoList.size()) {
                     // 实例化SelectPicPopupWindow
                     menuWindow = new SelectPicPopupWindow(SendTieZiAct.this, itemsOnClick);
                     // 显示窗口
                     menuWindow.showAtLocation(
                             (View) SendTieZiAct.this.findViewById(R.id.uploadPictureLayout), Gravity.BOTTOM
                                     | Gravity.CENTER_HORIZONTAL, 0, 0);
                 }
                 else {
                     // 打开图片缩放界面
                         Intent intent = new Intent(SendTieZiAct.this, ViewPagerDeleteActivity.class);
                         intent.putParcelableArrayListExtra("files", photoList);
                         intent.putExtra("currentIndex",position);
                         // The viewer returns the positions to delete under deleteIndexs, which
                         // are handled in the PIC_VIEW_CODE case.
                         SendTieZiAct.this.startActivityForResult(intent, PIC_VIEW_CODE);
                 }
             }
         });
         
     }
	
	
    /** 拍照获取图片 */
    protected void doTakePhoto() {
        try {
            // Launch camera to take photo for selected contact
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
            Intent intent = getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "找不到相机", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * 用随机UUID给取得的图片命名
     */
    public String getPhotoFileName() {
    	UUID uuid = UUID.randomUUID();
    	return uuid+".jpg";
    }
    /**
     * Passing the file Uri as EXTRA_OUTPUT makes the camera store the full image in that file
     * rather than return a small bitmap.
     */
    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * 选择图片库图片
     */
    protected void doPickPhotoFromGallery() {
        try {
        	
        	// 获取图库需要点时间，在此加个缓冲显示
    	        final ProgressDialog dialog = new ProgressDialog(this);
    	        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	        dialog.setMessage("数据加载中...");
    	        dialog.setIndeterminate(false);
    	        dialog.show();
    	        Window window = dialog.getWindow();
    	        View view = window.getDecorView();
    	        Handler handler = new Handler();
    	        handler.postDelayed(new Runnable() {
    	            @Override
    	            public void run() {
                       dialog.dismiss();
    	            }
    	        }, 1000); //（1秒后隐藏进度条）
        		
        	
            // 自定义相册
            Intent intent = new Intent(SendTieZiAct.this, PhotoAlbumActivity.class);
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
            
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "图库中找不到照片", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 处理返回图片
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case PIC_VIEW_CODE:
                ArrayList<Integer> deleteIndex = data.getIntegerArrayListExtra("deleteIndexs");
                if(deleteIndex.size()>0){
                	// Indices are removed from the highest down so that each removal leaves the
                	// lower indices in place; for example, deleting [1, 3] from five photos
                	// removes 3 and then 1. intValue selects remove-by-index rather than
                	// remove-by-object.
                	for (int i = deleteIndex.size() - 1; i >= 0; i--) {
                		microBmList.remove(
                				deleteIndex.get(i).intValue());                		
                		photoList.remove(deleteIndex.get(i).intValue());
                	}
                }
                // With nine photos the add tile was left off; once one is deleted it comes back.
                if(photoList.size()<9&&!microBmList.contains(addNewPic)){
                	microBmList.add(addNewPic);
                }
                imgAdapter.notifyDataSetChanged();
                break;
            case PHOTO_PICKED_WITH_DATA:
                if(null == data || "".equals(data)){
                    return;
                }
                ArrayList<Item> tempFiles = new ArrayList<Item>();
                if (data != null) {
                    tempFiles = data.getParcelableArrayListExtra("fileNames");
                    if(tempFiles != null){
                    	
                    	// 先移除原来结尾的默认加号图片，方便在结尾追加新选的图片
                    	microBmList.remove(addNewPic);
                	
                    for(int i=0;i<tempFiles.size();i++){
                    	// The micro thumbnail is looked up in MediaStore by the photo id and then
                    	// rotated by the angle PictureManageUtil reads for the file path.
                    	Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail
                      		 (getContentResolver(), tempFiles.get(i).getPhotoID(),
                      				MediaStore.Images.Thumbnails.MICRO_KIND ,null);
                    	 int iDegree = PictureManageUtil.getCameraPhotoOrientation(tempFiles.get(i).getPhotoPath());
                    	 bitmap = PictureManageUtil.rotateBitmap(bitmap, iDegree);
                    	 microBmList.add(bitmap);
                    	 photoList.add(tempFiles.get(i));
                    	 Log.d("miao", photoList.get(i).getPhotoPath());
                    }
                    
                    // The tile returns only while there are fewer than nine thumbnails: with
                    // eight, the tile makes nine entries; with nine, a hint dialog is shown
                    // instead.
                    if(microBmList.size()<9){
                    	microBmList.add(addNewPic);
                    }else{
                    	
                    	Common.showHintDialog(this, "最多可添加9张图片！");
                    }
                    
                    imgAdapter.notifyDataSetChanged();
                    
                  }else{
                	return;
                }
            }
                break;
            case CAMERA_WITH_DATA:
            	// A cancelled camera writes no picture, and a screen made anew while the camera ran
            	// has lost the file's path: nothing is added then.
            	if(resultCode!=RESULT_OK||mCurrentPhotoFile==null){
            		break;
            	}
                Long fileSize = 0L;
            	if(mCurrentPhotoFile==null){
            		fileSize = 500L;
            	}

            	// 先移除原来结尾的默认加号图片，方便在结尾追加新拍的图片
            	microBmList.remove(addNewPic);
            	
                // 上传标准图片
                Item item = new Item();
                // A camera Item carries only a path and no MediaStore id, so its thumbnail is
                // built by compressing the file itself.
                item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());
                photoList.add(item);
               
                // 微小图片
                Bitmap bitmap = PictureManageUtil.getCompressBm(
                       mCurrentPhotoFile.getAbsolutePath());
                microBmList.add(bitmap);
                
                // The same nine-thumbnail limit as for album picks decides whether the add tile
                // comes back.
                if(microBmList.size()<9){
                	microBmList.add(addNewPic);
                }else{
                	Common.showHintDialog(this, "最多可添加9张图片！");
                }
                
                
                
                bitmap = null;

                // 通知刷新图片列表
                Message msg = handler.obtainMessage(1);
                msg.sendToTarget(); 
                imgAdapter.notifyDataSetChanged();
                break;
            default:
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	 
	/**
	 * The D3View annotations name this method as the click handler for back, send, quanzi, niming
	 * and bidu.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.send:
			if(validate()){					
				send();
			}
			break;
		case R.id.bidu:
			break;
		case R.id.quanzi:
			// The dialog sets communityId, while the spinner's own selection sets quanzi.
			kindSelected(MiShiAct.list);
			break;
		case R.id.niming:
			if(isMiming){
				isMiming = false;
				Eniming.setBackgroundResource(R.drawable.icon_close);
			}else{
				isMiming = true;
				Eniming.setBackgroundResource(R.drawable.icon_open);
			}
			break;
		default:
			for (int i = 0; i < viewList.size(); i++) {
				if(v == viewList.get(i)){
					click = i;
				}
			}
			break;
		}
	}

	/**
	 * Every check runs even after one fails, so several hint dialogs can appear; title and info
	 * are stored for send to read.
	 */
	public boolean validate() {
		boolean valid = true;
		title = Etitle.getText().toString();
		info = Einfo.getText().toString();
		if (StringUtil.isBlank(title)) {
			valid = false;
			Common.showHintDialog(this, "标题不能为空！");
		}
		if (StringUtil.isBlank(info)) {
			valid = false;
			Common.showHintDialog(this, "内容不能为空！");
		}
		if(quanzi==0){
			valid = false;
			Common.showHintDialog(this, "请选择圈子！");
		}
		return valid;
	}

	public void send() {
		// The dialog cannot be cancelled by the user; handler cases 0 and -1 dismiss it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交");
		dialog.setCancelable(false);
		dialog.show();
		// Files are keyed img0, img1, … in photoList order, matching the thumbnails. The map is
		// emptied first, so a send after a failed one carries only the photos left.
		files.clear();
		for(int i=0;i<photoList.size();i++){
			Bitmap tempBm = BitmapFactory.decodeFile(photoList.get(i).getPhotoPath());
			// The full-size files are uploaded, not the grid thumbnails.
			files.put("img"+i, new File(photoList.get(i).getPhotoPath()));
		}
		map.put("title", title);
		map.put("content", info);
		// The community sent is quanzi, from the spinner.
		map.put("communityId", quanzi + "");
		
		map.put("anony", (isMiming?"1":"0"));
		// UserControll.user must be set before send runs.
		map.put("userId", UserControll.user.getUserId()+"");
		http.publishTieZi(map, files);
	}

	 private byte[] Bitmap2Bytes(Bitmap bm){  
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		    // PNG is lossless, so the quality value 50 has no effect on the bytes.
		    bm.compress(Bitmap.CompressFormat.PNG, 50, baos);  
		    return baos.toByteArray();  
		}
	/**
	 * what 0 is the publish reply, what -1 a failed publish, what 1 a grid refresh.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// inte is the number of points awarded. Any value other than "0" is parsed and
				// added to the user's integral; for example, "5" adds 5. If it is null, no dialog
				// is shown and the screen stays open.
				String inte = msg.getData().getString("inte");
				if(inte!=null){
				AlertDialog.Builder bu = new AlertDialog.Builder(SendTieZiAct.this);
				if(!inte.equals("0")){
					bu.setTitle("提示信息").setMessage("发帖成功，您的积分增加"+inte+"分！");
					UserControll.user.setIntegral(UserControll.user.getIntegral() + Integer.parseInt(inte));
				}else{
					bu.setTitle("提示信息").setMessage("发帖成功！");
				}
				Intent intent = new Intent();
				// RESULT_CODE tells the caller the post went through.
				SendTieZiAct.this.setResult(RESULT_CODE, intent);
				// The screen closes when the dialog is confirmed.
				bu.setCancelable(false);
				bu.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						SendTieZiAct.this.finish();
						
					}
				});
				// This local dialog hides the progress-dialog field only inside this block.
				AlertDialog dialog = bu.create();
				dialog.show();
				}
				 
				break;
			case -1:
				// A failed publish closes the progress dialog too, so the post can be sent again.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 1:
				imgAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	 /** 为弹出窗口实现监听类 */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The menu is closed before either action starts.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // Camera photos go into PHOTO_DIR on external storage, so the camera is
                    // offered only when that storage is mounted.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        doTakePhoto();
                    } else {
                        Toast.makeText(getApplicationContext(), "没有SD卡", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.btn_pick_photo:
                    doPickPhotoFromGallery();
                    break;
                default:
                    break;
            }
        }
    };
    
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
    	 
        public void onItemSelected(AdapterView<?> arg0, View arg1,
            int arg2, long arg3) {
        	// arg2 indexes MiShiAct.list, the same order as communityNames. The selected view is then
        	// restyled.
        	quanzi = MiShiAct.list.get(arg2).getId();
            TextView tv = (TextView)arg1;
            tv.setTextColor(getResources().getColor(R.color.gray_ziti));
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setTextSize(23);
        }
        public void onNothingSelected(AdapterView<?> arg0) {
 
        }
    }
    
   
	private Runnable infos = new Runnable() {

		@Override
		public void run() {
			// offset is the content height minus the visible height; for example, 1200 minus 800
			// scrolls to y 400. When the content fits, nothing scrolls.
			int offset = mLayout.getMeasuredHeight() - sView.getHeight();
			if (offset > 0) {
				sView.scrollTo(0, offset);
			}
		}

	};
	
}
