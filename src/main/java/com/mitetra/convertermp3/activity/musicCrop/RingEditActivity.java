package com.mitetra.convertermp3.activity.musicCrop;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitetra.convertermp3.activity.videoCrop.VideoTimeUtils;
import com.mitetra.convertermp3.application.Constants;
import com.mitetra.convertermp3.application.convertermp3Application;
import com.mitetra.convertermp3.instaFFmpeg.FFmpegCropJob;
import com.mitetra.convertermp3.instaFFmpeg.TransCodingProcessRunnable;
import com.mitetra.convertermp3.music.BTMusicModel;
import com.mitetra.convertermp3.music.MusicListActivity;
import com.mitetra.convertermp3.music.MusicListManager;
import com.mitetra.convertermp3.ui.SAutoBgButton;
import com.mitetra.perferences.SharedPreferencesUtil;
import com.mitetra.video.converter.mp3.R;

import java.io.File;

/**
 * The audio cutter. It opens the file in the extra audioPath, or with audioPath "record"
 * (isFromRecordAudio) first records the microphone into the produceTemp folder and then cuts that
 * recording. Two SeekBars pick the start and the end in milliseconds, the play button previews
 * that range, and save cuts it with ffmpeg into the default save folder as name_NNNN.ext, adds the
 * new file to the music list and opens MusicListActivity.
 */
public class RingEditActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
	private static final String TAG = "RingEditActivity";
	private static final int PERMISSION_RECORD_AUDIO = 1;
	// The shortest range that can be cut, in ms: ffmpeg gets whole seconds.
	private static final int MIN_LENGTH = 1000;
	private static final int TICK_TIME = 200;
	private static final String kSaveTable = "MusicDefaultPath";
	private static final String kMusicSaveKey = "MyMusicSavePath";

	private String audioPath = "";
	private String musicIconPath = "";
	private boolean fromMusicLists = false;
	private int durationMs = 0;

	private TextView nameText;
	private TextView lengthText;
	private TextView startText;
	private TextView endText;
	private SeekBar startSeek;
	private SeekBar endSeek;
	private ImageView playBtn;
	private Button recordBtn;
	private Button saveBtn;
	private ProgressBar progressBar;

	private MediaRecorder recorder = null;
	private String recordPath = "";
	private long recordStartTime = 0;

	private boolean isSaving = false;
	private boolean isActivityDestroyed = false;

	private Handler handler = new Handler();

	/**
	 * While recording it shows the time recorded so far.
	 */
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			if (recorder != null) {
				long recorded = SystemClock.elapsedRealtime() - recordStartTime;
				lengthText.setText(getString(R.string.ring_edit_recording, VideoTimeUtils.duration(recorded)));
				handler.postDelayed(this, TICK_TIME);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_ring_edit);

		initView();

		Intent intent = getIntent();
		boolean isFromRecordAudio = false;
		if (intent != null) {
			if (intent.hasExtra("audioPath")) {
				audioPath = intent.getStringExtra("audioPath");
			}
			if (intent.hasExtra("musicIconPath")) {
				musicIconPath = intent.getStringExtra("musicIconPath");
			}
			isFromRecordAudio = intent.getBooleanExtra("isFromRecordAudio", false);
			fromMusicLists = intent.getBooleanExtra("fromMusicLists", false);
		}

		if (isFromRecordAudio || "record".equals(audioPath)) {
			// Nothing can be cut until a recording exists.
			nameText.setText(R.string.ring_edit_record_hint);
			recordBtn.setVisibility(View.VISIBLE);
			setEditEnabled(false);
			updateTimeLabels();
		} else {
			loadAudio(audioPath);
		}
	}

	private void initView() {
		SAutoBgButton backBtn = (SAutoBgButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		nameText = (TextView) findViewById(R.id.ring_edit_name);
		lengthText = (TextView) findViewById(R.id.ring_edit_length);
		startText = (TextView) findViewById(R.id.ring_edit_start_time);
		endText = (TextView) findViewById(R.id.ring_edit_end_time);
		progressBar = (ProgressBar) findViewById(R.id.ring_edit_progress);

		startSeek = (SeekBar) findViewById(R.id.ring_edit_start_seek);
		startSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The start stays at least MIN_LENGTH before the end.
				if (fromUser && progress > endSeek.getProgress() - MIN_LENGTH) {
					seekBar.setProgress(Math.max(0, endSeek.getProgress() - MIN_LENGTH));
				}
				updateTimeLabels();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				stopPreview();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		endSeek = (SeekBar) findViewById(R.id.ring_edit_end_seek);
		endSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The end stays at least MIN_LENGTH after the start.
				if (fromUser && progress < startSeek.getProgress() + MIN_LENGTH) {
					seekBar.setProgress(Math.min(durationMs, startSeek.getProgress() + MIN_LENGTH));
				}
				updateTimeLabels();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				stopPreview();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		playBtn = (ImageView) findViewById(R.id.ring_edit_play);
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SamplePlayerManager.getInstance(RingEditActivity.this).isPlaying()) {
					stopPreview();
				} else {
					startPreview();
				}
			}
		});

		recordBtn = (Button) findViewById(R.id.ring_edit_record);
		recordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder != null) {
					stopRecord();
				} else if (ActivityCompat.checkSelfPermission(RingEditActivity.this,
						Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
					startRecord();
				} else {
					ActivityCompat.requestPermissions(RingEditActivity.this,
							new String[] { Manifest.permission.RECORD_AUDIO }, PERMISSION_RECORD_AUDIO);
				}
			}
		});

		saveBtn = (Button) findViewById(R.id.ring_edit_save);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
	}

	/**
	 * Shows the file's name and length and selects the whole file. A file whose length cannot be
	 * read leaves the controls disabled.
	 */
	private void loadAudio(String path) {
		audioPath = path;
		File file = new File(path);
		nameText.setText(file.getName());
		durationMs = file.exists() ? readDuration(path) : 0;
		lengthText.setText(getString(R.string.ring_edit_length, VideoTimeUtils.duration(durationMs)));

		startSeek.setMax(durationMs);
		endSeek.setMax(durationMs);
		startSeek.setProgress(0);
		endSeek.setProgress(durationMs);
		updateTimeLabels();

		setEditEnabled(durationMs > 0);
		if (durationMs <= 0) {
			Toast.makeText(this, R.string.not_find_audio, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The length in milliseconds, or 0 when it cannot be read.
	 */
	private int readDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration != null ? Integer.parseInt(duration) : 0;
		} catch (Exception e) {
			Log.e(TAG, "Couldn't read the length of " + path, e);
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setEditEnabled(boolean enabled) {
		startSeek.setEnabled(enabled);
		endSeek.setEnabled(enabled);
		playBtn.setEnabled(enabled);
		saveBtn.setEnabled(enabled);
	}

	private void updateTimeLabels() {
		startText.setText(getString(R.string.ring_edit_start, VideoTimeUtils.duration(startSeek.getProgress())));
		endText.setText(getString(R.string.ring_edit_end, VideoTimeUtils.duration(endSeek.getProgress())));
	}

	/**
	 * SamplePlayerManager takes the range in seconds, starts from the start once prepared and
	 * stops past the end.
	 */
	private void startPreview() {
		playBtn.setImageResource(R.drawable.btn_pause);
		SamplePlayerManager.getInstance(this).playBackgroundMusic(audioPath,
				startSeek.getProgress() / 1000.0, endSeek.getProgress() / 1000.0);
	}

	private void stopPreview() {
		SamplePlayerManager.destory();
		playBtn.setImageResource(R.drawable.btn_play_n);
	}

	/**
	 * Records AAC in an MPEG-4 file, produceTemp/record_<time>.m4a.
	 */
	private void startRecord() {
		File dir = new File(Constants.PRODUCE_TEMP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		recordPath = new File(dir, "record_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(recordPath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e(TAG, "Couldn't start recording", e);
			recorder.release();
			recorder = null;
			Toast.makeText(this, R.string.ring_edit_record_failed, Toast.LENGTH_LONG).show();
			return;
		}
		recordStartTime = SystemClock.elapsedRealtime();
		recordBtn.setText(R.string.ring_edit_stop);
		handler.removeCallbacks(tickRunnable);
		handler.post(tickRunnable);
	}

	/**
	 * A finished recording becomes the file that is cut. stop() throws when nothing was recorded;
	 * that file is dropped.
	 */
	private void stopRecord() {
		handler.removeCallbacks(tickRunnable);
		boolean isRecorded = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			Log.e(TAG, "Couldn't stop recording", e);
			isRecorded = false;
		}
		recorder.release();
		recorder = null;
		recordBtn.setText(R.string.record);

		if (isRecorded) {
			recordBtn.setVisibility(View.GONE);
			loadAudio(recordPath);
		} else {
			new File(recordPath).delete();
			lengthText.setText("");
			Toast.makeText(this, R.string.ring_edit_record_failed, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSION_RECORD_AUDIO) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startRecord();
			} else {
				Toast.makeText(this, R.string.ring_edit_record_permission, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Cuts the range into the default save folder as name_NNNN.ext (NNNN: the last four digits of
	 * nanoTime, ext: the source's). FFmpegCropJob takes the times in microseconds; it runs on its
	 * own thread and onCropEnd follows on the UI thread.
	 */
	private void saveCrop() {
		if (isSaving) {
			Toast.makeText(this, R.string.save_crop_ing, Toast.LENGTH_LONG).show();
			return;
		}
		stopPreview();

		String folder = SharedPreferencesUtil.get(this, kSaveTable, kMusicSaveKey);
		if (folder == null) {
			folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Mp3Converter/";
		}

		String fileName = new File(audioPath).getName();
		int dot = fileName.lastIndexOf('.');
		String baseName = dot > 0 ? fileName.substring(0, dot) : fileName;
		final String ext = dot > 0 ? fileName.substring(dot + 1) : "";
		String currentSysTime = String.valueOf(System.nanoTime());
		final String newName = baseName + "_" + currentSysTime.substring(currentSysTime.length() - 4);

		final File saveFile = new File(folder, newName + "." + ext);
		if (saveFile.exists()) {
			Toast.makeText(this, R.string.find_file, Toast.LENGTH_SHORT).show();
			return;
		}
		saveFile.getParentFile().mkdirs();

		final String srcPath = audioPath;
		final long left = startSeek.getProgress() * 1000L;
		final long right = endSeek.getProgress() * 1000L;
		final int cutLength = endSeek.getProgress() - startSeek.getProgress();

		isSaving = true;
		setEditEnabled(false);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				FFmpegCropJob job = new FFmpegCropJob(convertermp3Application.installFfmpeg(), srcPath,
						saveFile.getAbsolutePath(), left, right,
						new TransCodingProcessRunnable.FFmpegProgressListener() {
							@Override
							public void doUpdateProgress(final double progress) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										progressBar.setProgress((int) (progress * 100));
									}
								});
							}

							@Override
							public void doffmpegJobEnd() {
								Log.d(TAG, "FFmpeg: crop audio end");
							}
						});
				try {
					// Returns once ffmpeg has exited, or at once when it could not be started.
					job.doCropAudopJob();
				} finally {
					// Also after an unchecked exception from the progress parsing, so the screen
					// leaves its saving state.
					handler.post(new Runnable() {
						@Override
						public void run() {
							onCropEnd(saveFile, newName, ext, cutLength);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * A non-empty output is added at the top of the music list, which is saved, and the list is
	 * opened (unless this screen is already gone). An empty one is deleted.
	 */
	private void onCropEnd(File saveFile, String newName, String ext, int cutLength) {
		isSaving = false;
		if (saveFile.exists() && saveFile.length() > 0) {
			BTMusicModel model = new BTMusicModel();
			model.musicId = String.valueOf(System.nanoTime());
			model.songName = newName;
			model.musicUrl = saveFile.getAbsolutePath();
			model.length = cutLength;
			model.size = saveFile.length();
			model.mimeType = ext;
			if (musicIconPath != null && !"".equals(musicIconPath)) {
				model.iconUrl = musicIconPath;
			}
			MusicListManager.instance().didTemplateInfoDownloadFinished(model);
			MusicListManager.instance().saveTemplateStylesToDataFile();

			if (!isActivityDestroyed) {
				startMusicListActivity();
			}
		} else {
			saveFile.delete();
			if (!isActivityDestroyed) {
				progressBar.setVisibility(View.GONE);
				setEditEnabled(true);
				Toast.makeText(this, R.string.ring_edit_save_failed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Opened from the music list, the list below is brought back (CLEAR_TOP) rather than stacked
	 * a second time.
	 */
	private void startMusicListActivity() {
		Intent intent = new Intent(this, MusicListActivity.class);
		intent.putExtra("isFromCut", true);
		if (fromMusicLists) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.hold);
		finish();
	}

	@Override
	public void onBackPressed() {
		stopPreview();
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.push_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopPreview();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isActivityDestroyed = true;
		handler.removeCallbacks(tickRunnable);
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}
}
