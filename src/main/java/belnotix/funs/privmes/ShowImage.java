/*
 * Shows either an image or a video, both passed in through the launching intent, under a title bar
 * whose back control closes the screen. A non-empty "images" extra is loaded into the image view
 * with Glide and the video view is hidden; otherwise the "videos" extra is taken as a path and
 * played at once.
 */
package belnotix.funs.privmes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import belnotix.funs.privmes.utils.MyScreenUtils;

public class ShowImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyScreenUtils.hidWidowForActivity(this);
        setContentView(R.layout.showimage);

        View view = findViewById(R.id.title_back_image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = findViewById(R.id.title_name);
        title.setText("PrvateFile");
        Intent intent = getIntent();
        String image = intent.getStringExtra("images");
        String videos = intent.getStringExtra("videos");
        VideoView videoView = findViewById(R.id.videoview);
        // The image wins when both extras are present; when neither is, the video branch still
        // runs and is handed the absent "videos" value.
        if (!TextUtils.isEmpty(image)) {
            ImageView imageView = findViewById(R.id.showimage);
            Glide.with(this).load(image).into(imageView);
            videoView.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(videos);
            videoView.start();
        }

    }
}
