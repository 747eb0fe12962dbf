/*
 * Renders one article in a WebView. The fragment's arguments carry the news id. onCreateView
 * starts a background load through NewsManager, and on success rewrites the article HTML, then
 * shows it with the heading image. The rewrite makes the first relative image and relative article
 * links absolute, and sizes that image for screens 240, 320 or 480 pixels wide. It also replaces
 * each embedded iframe with a thumbnail that links to the YouTube video. Tapped links open outside
 * the app, except asset file URLs. Without a network connection only a toast appears.
 */
package eu.alritra.dnevnohr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.inject.Inject;

import eu.alritra.dnevnohr.manager.NewsManager;
import eu.alritra.dnevnohr.model.NewsDetails;
import eu.alritra.dnevnohr.util.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectResource;
import roboguice.util.RoboAsyncTask;

public class NewsDetailsPageFragment extends RoboFragment {

	@InjectResource(R.string.flurry_id) String FLURRY_ID;

	@InjectResource(R.string.no_connection_error) String noConnectionError;
	
	@Inject
	NewsManager newsManager;

	public static NewsDetailsPageFragment newInstance(String newsId) {
        NewsDetailsPageFragment f = new NewsDetailsPageFragment();

        // Supply the news id as an argument.
        Bundle args = new Bundle();
        // onCreateView reads this same key back to learn which article to load.
        args.putString("newsId", newsId);
        f.setArguments(args);

        return f;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Every tapped link is handed to an external viewer through ACTION_VIEW, and the vijesti and
     * youtube branches do the same as the final fallback. Only URLs containing both file and
     * android_asset keep the WebView's default handling.
     */
    WebViewClient webViewClient = new WebViewClient()
    {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Intent browserIntent = null; 
			if (url.contains("vijesti")) {
				browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
				startActivity(browserIntent);
				return true;
			} else if (url.contains("youtube")) {
				browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
				startActivity(browserIntent);
				return true;
			} else if (url.contains("file") && url.contains("android_asset")) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			browserIntent = new Intent(Intent.ACTION_VIEW,
			Uri.parse(url));
			startActivity(browserIntent);
			
			return true;

		}

		@Override
		public void onPageFinished(WebView webView, String url)
		{
			
		}
    };
    
    /**
     * Each fragment gets its own loader, built on the application context rather than the
     * activity.
     */
    public ImageLoader imageLoader = new ImageLoader(DnevnoHr.getAppContext());
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	final String newsId = getArguments().getString("newsId");
    	
        View newsDetailsView = inflater.inflate(R.layout.news_details, container, false);
        
        // A page view is tracked each time the view is created, including when the pager rebuilds
        // a page.
        DnevnoHr.trackNewsDetailsPageView(newsId);

        final WebView newsView = (WebView) newsDetailsView.findViewById(R.id.newsView);
        final ProgressBar progressBar = (ProgressBar) newsDetailsView.findViewById(R.id.progressBar1);
        
        newsView.setWebViewClient(webViewClient);
        newsView.getSettings().setPluginsEnabled(true);
        newsView.getSettings().setJavaScriptEnabled(true);
        newsView.getSettings().setAllowFileAccess(false);
        final ImageView newsHeadingImage = (ImageView) newsDetailsView.findViewById(R.id.newsHeadingImage);

		if (DnevnoHr.isNetworkAvailable()) {
			// call runs on a background thread and onSuccess runs back on the UI thread, so the
			// view updates below are allowed. The progress bar is hidden only on success.
			new LoadNewsDetailsTask(DnevnoHr.getAppContext(), newsId) {
	        	@Override
	        	protected void onSuccess(final NewsDetails newsDetails) throws Exception {
	        			String newsText = newsDetails.getNewsText();
	        			// Make the first relative image absolute, sized for small screens
	        			if (newsText.contains("src=\"images")) {
	        				WindowManager wm = (WindowManager) DnevnoHr.getAppContext().getSystemService(Context.WINDOW_SERVICE);
	        				int width = wm.getDefaultDisplay().getWidth();
	        				String image = findSubstring(newsText, "<img", "/>");
	        				String replaceImage;
	        				// On screens 240, 320 or 480 wide, a src under images/600 is pointed
	        				// at the folder for that width; for example, a width of 320 gives
	        				// images/320. The width attribute is then set to 100% and the height
	        				// attribute removed, so the image scales to the screen.
	        				if(image.contains("src=\"images/600") && (width == 480 || width == 320 || width == 240)) {
	        					replaceImage = image.replace("src=\"images/600", "src=\"http://www.news-portal.example/images/"+ width);
	        					String imageWidth = findSubstring(replaceImage, "width=\"","\"");
	        					if (imageWidth.length() > 0) replaceImage = replaceImage.replace(imageWidth, "width=\"100%\"");
	        					String imageHeight = findSubstring(replaceImage, "height=\"","\"");
	        					replaceImage = replaceImage.replace(imageHeight, "");     		
	        				} else {
	        					// On any other width, only the relative images prefix is made
	        					// absolute, and the original size folder is kept.
	        					replaceImage = image.replace("src=\"images", "src=\"http://www.news-portal.example/images");
	        				}
	        				newsText = newsText.replace(image, replaceImage);
	        			}
	        			// Relative article links become absolute, so shouldOverrideUrlLoading
	        			// receives full URLs that an external viewer can open.
	        			newsText = newsText.replace("href=\"vijesti", "href=\"http://www.news-portal.example/vijesti");
	        			
	        			
	        			// Replace embedded video iframes with a linked thumbnail
	        			Pattern p = Pattern.compile("<iframe([^<]*)></iframe>", Pattern.MULTILINE);
	        			// The pattern matches an iframe with no tag inside it, and each match is
	        			// rewritten one at a time in the loop.
	        			Matcher m = p.matcher(newsText);
	        			while(m.find()) {
	        				String youtubeVideo = m.group();
	        				WindowManager wm = (WindowManager) DnevnoHr.getAppContext().getSystemService(Context.WINDOW_SERVICE);
	        				int width = wm.getDefaultDisplay().getWidth();
	        				
	        				String videoId;
	        				// The video id is the last path segment of src, cut before any query.
	        				// For example, a src ending in /embed/abc?rel=0 gives abc.
	        				int srcStart = youtubeVideo.indexOf("src=\"") + 5;
	        				String videoSrc = youtubeVideo.substring(
	        				        srcStart, youtubeVideo.indexOf("\"", srcStart));
	        				videoId = videoSrc.substring(videoSrc.lastIndexOf('/') + 1,
	        				        videoSrc.lastIndexOf('?') != -1 ? videoSrc.lastIndexOf('?') : videoSrc.length());
	        				
	        				String thumbnailVideo = "<a style=\"display: block; width=${width}px; background: url('play.png') center center no-repeat;\" target=\"_blank\" href=\"http://www.youtube.com/watch?v=${videoId}\" >" +
	        						"<img width=\"100%\"; style=\"filter: alpha(opacity = 60); opacity: .6;\" src=\"http://img.youtube.com/vi/${videoId}/0.jpg\"  /></a>";

	        				// The thumbnail link is 30 pixels narrower than the display. For
	        				// example, a 320-wide screen gives 290.
	        				thumbnailVideo = thumbnailVideo.replace("${videoId}", videoId).replace("${width}", String.valueOf(width-30));
	        				newsText = newsText.replace(youtubeVideo, thumbnailVideo);
	        			}
	        			
	        			
	        			newsView.getSettings().setDefaultTextEncodingName("UTF-8");
	        			// The base URL points at the raw resources, so relative references such as
	        			// play.png in the thumbnail resolve there.
	        			newsView.loadDataWithBaseURL("file:///android_res/raw/", newsText, "text/html", "UTF-8", null);
	        			imageLoader.DisplayImage(newsDetails.getNewsPictureUrl(), newsHeadingImage);
	        			
	        		progressBar.setVisibility(View.GONE);
	        	}
	        }.execute();
		} else {
			Toast.makeText(DnevnoHr.getAppContext(), noConnectionError, Toast.LENGTH_SHORT).show();
		}       
        return newsDetailsView;
    }
    
    /**
     * The end marker is searched from start plus begin's length. If end is missing, indexOf gives
     * -1 and finish becomes end.length()-1, which fails the check. Example: in a<img src/>b with
     * <img and />, start is 1, the /> is found at 9, finish is 11, and the result is <img src/>.
     */
    private String findSubstring(String text, String begin, String end) {
    	int start  = TextUtils.indexOf(text, begin);
		int finish = TextUtils.indexOf(text, end, begin.length()+start) + end.length();
		// An empty string when begin, or end after it, is missing.
		return start < 0 || finish < end.length() ? "" : TextUtils.substring(text, start, finish);
    }
    
    /**
     * Loads the article details in call, which RoboAsyncTask runs off the UI thread before passing
     * the result to onSuccess.
     */
    public static class LoadNewsDetailsTask extends RoboAsyncTask<NewsDetails> {
		@Inject
		NewsManager newsManager;
		
    	private String newsId;
    	
		public LoadNewsDetailsTask(Context context, String newsId) {
			super(context);
			this.newsId = newsId;
		}
		
		public NewsDetails call() throws Exception {
			return newsManager.getNewsDetails(newsId);	
		}
	} 
}
