/*
 * Plays the video whose URI string arrives in the "uri" extra, with no action bar, with standard
 * media controls, starting at once.
 */
package id.te.bisabayar.activity.tokoonline;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

public class PlayVideoActivity extends BaseActivity 
{
	@Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
		// The action bar can be absent depending on the theme, hence the null check.
		if(getSupportActionBar() != null){
			getSupportActionBar().hide();
		}
		setContentView(R.layout.activity_play_video);
		VideoView videoView = findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("uri")));
		videoView.start();
    }
	
	
	
}
