/*
 * Edits the logged-in user's profile. onCreate fills the nickname, city, age and avatar from
 * UserControll.user. It also sets up a spinner of five status labels, whose choice is kept in
 * shengao, and initView marks one of two gender images. The avatar flow runs pick or capture
 * (request 1 or 2), then crop (request 3), then setPicToView, which stores the bitmap under
 * "files". submit builds the form map and passes it with files to http.updateInfo. The handler
 * then copies the returned fields back into UserControll.user and closes the screen.
 */
package cn.com.ixnonia.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnonia.main.model.UserInfo;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManager;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.CircleImageViewNew;
import cn.com.ixnonia.main.view.D3View;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateUserInfoAct extends D3Activity {
	
	@D3View(id=R.id.avater)
	private CircleImageViewNew Uavater;
	
	@D3View(id=R.id.age)
	private EditText age;
	
	@D3View(click="onclick",id=R.id.update_avater)
	private RelativeLayout Uavaters;
	
	@D3View(id=R.id.update_nickName)
	private EditText UnickName;
	
	@D3View(id=R.id.update_city)
	private EditText Ucity;
	
	@D3View(click="onclick",id=R.id.update_citys)
	private RelativeLayout  Ucitys;
	
	@D3View(click="onclick",id=R.id.radioButton1)
	private ImageView UsexM;

	@D3View(click="onclick",id=R.id.radioButton2)
	private ImageView UsexW;
	
	
	
	@D3View(click="onclick",id=R.id.submit)
	private Button submit;
	
	@D3View(click="onclick",id=R.id.update_pwd)
	private RelativeLayout Upwd;
	
	@D3View(click="onclick",id=R.id.top_back)
	private ImageView back;
	
	@D3View(id=R.id.update_sg)
	private Spinner spinner;
	
	
	
	
	
	
	
	
	/**
	 * Form fields for updateInfo; the map is reused across submits, so each submit overwrites the
	 * same six keys.
	 */
	Map<String,String> map = new HashMap<String,String>();

	/**
	 * Empty unless a cropped avatar was chosen, then it holds the single entry "files".
	 */
	Map<String,Bitmap> files = new HashMap<String,Bitmap>();
	private HttpManager http =null;
	/**
	 * 1 or 2, where 2 is the state with UsexW checked, matching getGender()==2 in initView.
	 */
	private int sex = 1;
	private String ninckName;
	private String city;
	/**
	 * Becomes null when the age text does not parse; submit then sends "".
	 */
	private Integer ageNum = 0;
	private UserInfo user ;
	private Bitmap bitmap;
	/**
	 * Spinner choice sent as "height": the position plus one as a string, so "1" to "5" stand for
	 * statusLabels[0] to statusLabels[4].
	 */
	private String shengao = "1";
	private ArrayAdapter<String> adapter;
	String[] statusLabels = {"单身","恋爱","已婚","离异","保密"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user_info);
		ExitManager.getInstance().addActivity(this);
		if(UserControll.isLogin == true && UserControll.user != null){
			UnickName.setText(UserControll.user.getName());
			UserControll.user.getHeight();
			Ucity.setText(UserControll.user.getAddress());
			if(UserControll.user.getAge()!=null){
				age.setText(UserControll.user.getAge()+"");
			}
			if(UserControll.user.getHead() != null){
				Uavater.setImageUrl(UserControll.user.getHead());
				
			}
		}
		 
		 
		  //以ArrayAdapter连接数据
	     adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,statusLabels);
	    //设置下拉样式
	     adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     //将adapter 添加到spinner中
	     spinner.setAdapter(adapter);
	     //添加事件Spinner事件监听  
	     spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
	     //设置默认值
	     spinner.setVisibility(View.VISIBLE);
	     // A stored "1" to "4" selects position 0 to 3, and any other value, such as "5" or "9",
	     // selects position 4. setSelection fires SpinnerSelectedListener, so a stored "3" leads
	     // to position 2 and sets shengao back to "3".
	     String height = UserControll.user.getHeight();
	     if(height.equals("1")){
	    	 spinner.setSelection(0);
	     }else if(height.equals("2")){
	    	 spinner.setSelection(1);
	     }else if(height.equals("3")){
	    	 spinner.setSelection(2);
	     }else if(height.equals("4")){
	    	 spinner.setSelection(3);
	     }else{
	    	 spinner.setSelection(4);
	     }
		
		http = new HttpManager(this,handler);
		initView();
	}
	
	public void initView(){
		user = UserControll.user;
		// Any gender other than 2 shows UsexM checked and leaves sex at its default of 1.
		if(UserControll.user.getGender()==2){
			sex = 2;
			UsexM.setImageResource(R.drawable.check_off);
			UsexW.setImageResource(R.drawable.check_on);
		}else{
			UsexM.setImageResource(R.drawable.check_on);
			UsexW.setImageResource(R.drawable.check_off);
		}
	}
	
	
	
	public void submit(){
		
		ninckName = UnickName.getText().toString();
		city = Ucity.getText().toString();
		try {
			// For example, "25" gives 25, while "" or "abc" throws and is caught below.
			ageNum = Integer.parseInt(age.getText().toString());
		} catch (NumberFormatException e) {
			ageNum = null; // an empty or unreadable age is sent as ""
		}
		if(ninckName.equals("") || ninckName == null){
			Toast.makeText(UpdateUserInfoAct.this, "昵称不能为空!", Toast.LENGTH_SHORT).show();
		}else{
			
			map.put("userId", user.getUserId()+"");
			map.put("name",ninckName );
			map.put("gender", sex+"");
			map.put("height", shengao);
			map.put("address", city);
			map.put("age", ageNum == null ? "" : ageNum+"");
			
			// files goes along even when empty, that is, when no new avatar was picked.
			http.updateInfo(map,files);		
		}
	}
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.submit:
			// 保存数据
			submit();
			break;
			
		case R.id.update_avater:
			ShowPickDialog();
			break;
		case R.id.radioButton1:
			// sex is changed together with the two images, so submit always sends the gender that
			// is shown.
			sex = 1;
			UsexM.setImageResource(R.drawable.check_on);
			UsexW.setImageResource(R.drawable.check_off);
			break;

		case R.id.radioButton2:
			
			UsexM.setImageResource(R.drawable.check_off);
			UsexW.setImageResource(R.drawable.check_on);
			sex = 2;
			break;

		case R.id.update_pwd:
			 startActivity(new Intent(this, UpdatePwdAct.class));
			 break;
		 default:
			 break;
		}
	}
	
	
	private Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Case 0 expects a "userinfo" JSON string in the message data. Each field is
				// copied only when present, and gender and age go through parseInt, so they must
				// be numeric strings.
				String userinfo = msg.getData().getString("userinfo");
				JSONObject json = JSONObject.parseObject(userinfo);
				if(json.getString("name") != null){
					UserControll.user.setName(json.getString("name"));
				}
				if(json.getString("height") != null){
					UserControll.user.setHeight(json.getString("height"));
				}
				if(json.getString("address") != null){
					UserControll.user.setAddress(json.getString("address"));
				}
				if(json.getString("gender")!=null){
					UserControll.user.setGender(Integer.parseInt(json.getString("gender")));
				}
				if(json.getString("age") != null){
					UserControll.user.setAge(Integer.parseInt(json.getString("age")));
				}
				// With a non-zero "inte", the dialog reports the points and adds them to integral;
				// for example, 10 plus "5" gives 15. The activity finishes when the dialog is
				// confirmed. Without "inte" it shows a hint and finishes at once.
				String inte = msg.getData().getString("inte");
				if(inte!=null){
					AlertDialog.Builder bu = new AlertDialog.Builder(UpdateUserInfoAct.this);
					
					if(!inte.equals("0")){
						bu.setTitle("提示信息").setMessage("修改成功,您的积分增加"+inte+"分！");
						UserControll.user.setIntegral(UserControll.user.getIntegral()+Integer.parseInt(inte));
					}else{
						bu.setTitle("提示信息").setMessage("修改成功！");
					}
					bu.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					AlertDialog dialog = bu.create();
					dialog.show();
				}else{
					Common.showHintDialog(UpdateUserInfoAct.this, "修改成功!");
					UpdateUserInfoAct.this.finish();
				}
			

				break;
			
			default:
				break;
			}
			 
		};
		
	};
	
	
	//照片相关方法
	private void ShowPickDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setNegativeButton("相册",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								// Request 1 is the gallery pick, handled in onActivityResult case
								// 1.
								Intent intent = new Intent(Intent.ACTION_PICK, null);
								intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
								startActivityForResult(intent, 1);
							}
						})
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								
								// Request 2 has the camera write to a fixed file in the external
								// storage root. onActivityResult case 2 rebuilds the same path, so
								// the two file names must match.
								Intent intent =new Intent( "android.media.action.IMAGE_CAPTURE");
								intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new  File(Environment.getExternalStorageDirectory(),"xiaoma.jpg")));
								startActivityForResult(intent, 2);
							}
						}).show();
	}
	
	
	@Override
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery or crop result with null data is skipped; case 2 passes the fixed file to the
		// crop step only when the camera took a photo.
		switch (requestCode) {
		case 1:

			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2:

			File temp =new File(Environment.getExternalStorageDirectory() + "/xiaoma.jpg");
			
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case 3:
			
			if (data != null) { 
				setPicToView(data);
			}
			break;
		
		
		}
		// super runs for every request code, including ones not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void startPhotoZoom(Uri uri) {
		// Request 3 asks for a 1:1 crop at 150 by 150. Because return-data is true, the bitmap
		// comes back in the "data" extra that setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		
		//设置裁剪
		intent.putExtra("crop", "true");
		
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		
		
		startActivityForResult(intent, 3);
	}
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		
		
		if (extras != null) {
			// Each new crop replaces the single "files" entry, so only the last avatar is sent.
			bitmap = extras.getParcelable("data");
			files.put("files", bitmap);
			Uavater.setImageBitmap(bitmap);
			
		}
	}
	 
	 
	   //使用数组形式操作  
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{  
  
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {  
           // The cast works because the adapter uses simple_spinner_item, a TextView layout.
           TextView v = (TextView) view;
            v.setText(statusLabels[position]);
            // For example, position 0 gives "1" and position 4 gives "5".
            shengao = (position+1)+"";
            v.setTextColor(getResources().getColor(R.color.white));
            v.setGravity(Gravity.CENTER_HORIZONTAL);
        }  
  
        public void onNothingSelected(AdapterView<?> arg0) {  
           
        }  
          
    } 
}
