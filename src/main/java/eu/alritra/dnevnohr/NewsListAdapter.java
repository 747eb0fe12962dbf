/*
 * Builds the rows of a news list. The first row uses a larger layout with the full preview
 * picture, and every other row uses a compact layout with the small preview. Recycled rows keep
 * their title and thumbnail views in a ViewHolder tag, so only the text and image are rebound.
 * getItemViewType and getViewTypeCount declare the two layouts, so the list only hands back a
 * recycled view of the same type.
 */
package eu.alritra.dnevnohr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.alritra.dnevnohr.model.News;
import eu.alritra.dnevnohr.util.ImageLoader;

import roboguice.adapter.IterableAdapter;

public class NewsListAdapter extends IterableAdapter<News> {
	
	private static final int TYPE_FIRST_ITEM = 0;
	private static final int TYPE_OTHER_ITEM = 1;
	/**
	 * This field is static, and each new adapter's constructor replaces it, so it holds the
	 * inflater of the most recently created adapter.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader; 
	private String firstNewsId;

	public NewsListAdapter(Context context, int textViewResourceId,String firstNewsId) {
		super(context, textViewResourceId);
		inflater = LayoutInflater.from(context);
		this.firstNewsId = firstNewsId;
		imageLoader = new ImageLoader(DnevnoHr.getAppContext());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;
		ViewHolder holder;
		
		News news = super.getItem(position);
				
		int type = getItemViewType(position);
		
		// A new row inflates the layout for its type and caches its title and thumbnail views in
		// the holder tag. A recycled row reuses that tag.
		if (convertView == null) {
			
			holder = new ViewHolder();
			switch(type) {
			case TYPE_FIRST_ITEM:
				v = inflater.inflate(R.layout.template_news_list_item_first, parent, false);
				break;
			case TYPE_OTHER_ITEM:
				v = inflater.inflate(R.layout.template_news_list_item, parent,false);
				break;
			}
			
			holder.textView = (TextView) v.findViewById(R.id.newsTitle);
			holder.imageView = (ImageView) v.findViewById(R.id.picThumbnailImage);
			
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		
		holder.textView.setText(news.getNewsHeader());
		
		// The first row loads the full preview picture, and all other rows load the small one.
		switch(type) {
		case TYPE_FIRST_ITEM:
			imageLoader.DisplayImage(news.getNewsPreviewPicUrl(), holder.imageView);
			break;
		case TYPE_OTHER_ITEM:
			imageLoader.DisplayImage(news.getNewsPreviewPicUrlSmall(), holder.imageView);
			break;
		}
		
		return v;
	}
	
	static class ViewHolder {
	    public TextView textView;
	    public ImageView imageView;
	}
	
	/**
	 * Position 0 is the featured row, and every later position shares the other layout.
	 */
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_FIRST_ITEM : TYPE_OTHER_ITEM;
	}

	@Override
	  public int getViewTypeCount() {
	    // Must equal the number of type constants, because the list sizes its recycling pools from
	    // this value.
	    return 2;
	  } 
	
	@Override
	public void add(News news) {
		super.add(news);
	}
	
	@Override
	public News getItem(int position) {
		return super.getItem(position);
	}
	

}
