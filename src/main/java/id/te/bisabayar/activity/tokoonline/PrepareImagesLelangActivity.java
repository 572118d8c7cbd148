/*
 * First step of creating an auction item: collecting its images and videos, each kept as a saved
 * MediaItem record so the selection outlasts the screen. At start the saved records load on a
 * background task into a three-column thumbnail grid. A floating button expands a menu over a dim
 * layer. The image entry opens a square crop screen, and the video entry offers the camera or a
 * document picker. Both results come back in onActivityResult, where they are saved and added to
 * the grid. A tap on a thumbnail opens or plays it, a long press asks to delete it, reset deletes
 * every record, and next moves on to the item details screen.
 */
package id.te.bisabayar.activity.tokoonline;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.adapter.ThumbnailAdapter;
import database.Model;
import util.SpacingItemDecoration;
import app.model.MediaItem;
import app.share.DialogUtil;
import task.LoadMediaTask;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

public class PrepareImagesLelangActivity extends BaseActivity implements
	View.OnClickListener
{
	
	/**
	 * True while the menu rows and dim layer are shown; only toggleFabMenu flips it.
	 */
	private boolean isExpand = false;
	private View fab;
	private View layer;
	private View videoFab;
	private View videoRow;
	private View imageFab;
	private View imageRow;
	private View buttonNext;
	private View buttonReset;
	/**
	 * Shown while the grid has no items; each path that adds or removes media updates it.
	 */
	private View emptyNotice;
	private ThumbnailAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle state){
		super.onCreate(state);
		setTitle("Buat Barang Lelang");
		setContentView(R.layout.activity_prepare_images_lelang);
		
		fab = findViewById(R.id.fab);
		videoFab = findViewById(R.id.fab_video);
		imageFab = findViewById(R.id.fab_gambar);
		videoRow = findViewById(R.id.layout_video);
		imageRow = findViewById(R.id.layout_gambar);
		layer = findViewById(R.id.layer);
		buttonNext = findViewById(R.id.lanjut);
		emptyNotice = findViewById(R.id.notif_image_empty);
		buttonReset = findViewById(R.id.reset);
		
		buttonReset.setOnClickListener(this);
		buttonNext.setOnClickListener(this);
		fab.setOnClickListener(this);
		videoFab.setOnClickListener(this);
		imageFab.setOnClickListener(this);
		layer.setOnClickListener(this);
		
		adapter = new ThumbnailAdapter(this);
		adapter.setOnItemClickListener((item, pos, view) -> {
			 openMedia(item, pos, view);
		});
		adapter.setOnItemLongClickListener((item, pos, view) -> {
			confirmRemoveMedia(item, pos, view);
		});
		
		RecyclerView rv = findViewById(R.id.rv);
		rv.setLayoutManager(new GridLayoutManager(this, 3));
		rv.addItemDecoration(new SpacingItemDecoration(balanceHelper.dpToPx(1)));
		rv.setAdapter(adapter);
		
		// The stored records are read off the main thread through getMediaList, and the callback
		// hands the list to addMediaList. The pool executor lets this run alongside other
		// AsyncTasks instead of queuing on the serial default.
		LoadMediaTask loadTask = new LoadMediaTask();
		loadTask.setLoader(() -> getMediaList());
		loadTask.setCallback((result) -> addMediaList(result));
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back closes an open menu first instead of leaving the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && isExpand){
			toggleFabMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			Model model;
			switch(requestCode){
				// Only pickVideo uses request code 1, so this result is a video; the crop result
				// below is an image.
				case 1:
					// A document picked from the gallery stays readable after a restart only with a
					// persisted grant; a camera result offers none.
					if((data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0){
						getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					model = new MediaItem(data.getData().toString(), true);
					break;
				case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
					Uri uri = CropImage.getActivityResult(data).getUri();
					model = new MediaItem(uri.toString(), false);
					break;
				default:
					return;
			}
			// The record is saved before it reaches the grid, so it is in the stored list that
			// loads on the next visit.
			model.save();
			adapter.addItem(model);
			emptyNotice.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v){
		// A tap on the dim layer closes the menu like a tap outside it.
		if(v == fab || v == layer){
			toggleFabMenu();
		}else if(v == videoFab){
			toggleFabMenu();
			new MaterialDialog.Builder(this)
				.title("Ambil Video")
				.items("Dari Kamera", "Dari Galeri")
				.itemsCallback((dialog, itemView, pos, text) -> pickVideo(dialog, itemView, pos, text))
				.show();
		}else if(v == imageFab){
			toggleFabMenu();
			CropImage.activity()
				.setAspectRatio(1, 1)
				.setGuidelines(CropImageView.Guidelines.ON)
				.setActivityTitle("Ambil Gambar")
				.setFixAspectRatio(true)
				.start(this);
		}else if(v == buttonNext){
			startActivity(new Intent(this, IsiDetailBarangLelangActivity.class));
		}else if(v == buttonReset){
			new MaterialDialog.Builder(context)
				.title("Bersihkan Semua")
				.content("Anda yakin akan menghapus semua gambar atau video ini?")
				.negativeText("Batal")
				.positiveText("Ya")
				.onPositive((dialog, action) -> clearAllMedia(dialog, action))
				.show();
		}
	}
	
	private void toggleFabMenu(){
		ViewCompat.animate(fab)
			.rotation(isExpand ? 0 : 45 * 5)
			.withLayer()
			.setDuration(300)
			.setInterpolator(new AccelerateDecelerateInterpolator())
			.start();
		if(isExpand == true){
			layer.setVisibility(View.GONE);
			videoRow.setVisibility(View.GONE);
			imageRow.setVisibility(View.GONE);
			isExpand = false;
		}else{
			layer.setVisibility(View.VISIBLE);
			videoRow.setVisibility(View.VISIBLE);
			imageRow.setVisibility(View.VISIBLE);
			isExpand = true;
		}
	}
	
	// callback section
	private void clearAllMedia(MaterialDialog dialog, DialogAction action){
		// Deletes every stored MediaItem, not only those shown.
		Model.deleteAll(MediaItem.class);
		adapter.clearItems();
		emptyNotice.setVisibility(View.VISIBLE);
	}
	
	private void openMedia(Object item, int pos, View view){
		MediaItem mi = (MediaItem) item;
		startActivity((mi.isVideo() ? new Intent(context, PlayVideoActivity.class) : new Intent(context, FullImageActivity.class))
			.putExtra("uri", mi.getUri()));
	}
	
	private void removeMedia(MaterialDialog dialog, DialogAction action){
		// The dialog tag carries the item set in confirmRemoveMedia.
		MediaItem mi = (MediaItem) dialog.getTag();
		adapter.removeItem(mi);
		mi.delete();
		// Removing the last item brings the empty notice back.
		if(adapter.getItemCount() == 0){
			emptyNotice.setVisibility(View.VISIBLE);
		}
	}
	
	private void confirmRemoveMedia(Object item, int pos, View view){
		new MaterialDialog.Builder(context)
			.tag(item)
			.title("Hapus Gambar Atau Video")
			.content("Anda yakin akan menghapus gambar atau video ini?")
			.negativeText("Batal")
			.positiveText("Ya")
			.onPositive((dialog, action) -> removeMedia(dialog, action))
			.show();
	}
	
	private void pickVideo(MaterialDialog dialog, View view, int pos, CharSequence text){
		Intent intent;
		switch(pos){
			case 0:
				intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// A null result means no app handles video capture, and starting the intent would
				// throw ActivityNotFoundException.
				if(intent.resolveActivity(getPackageManager()) == null){
					DialogUtil.showToast(context, "Maaf HP tidak ada kameranya");
					return;
				}
				break;
			case 1:
				// A document URI from this picker can offer the persistable grant that
				// onActivityResult checks for.
				intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
					.setType("video/*")
					.addCategory(Intent.CATEGORY_OPENABLE);
				intent = Intent.createChooser(intent, "Pilih Video");
				break;
			default:
				return;
		}
		startActivityForResult(intent, 1);
	}
	
	// background section
	private static ArrayList getMediaList(){
		return new ArrayList(Model.findAll(MediaItem.class));
	}
	
	private void addMediaList(ArrayList list){
		// An empty result leaves the notice as the layout set it.
		if(list.size() > 0){
			adapter.addItems(list);
			emptyNotice.setVisibility(View.GONE);
		}
	}
	
	
}
