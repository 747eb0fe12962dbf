package eu.alritra.dnevnohr;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import eu.alritra.dnevnohr.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches the app under Robolectric against the news stand-in
 * and prints the main row's items and the list's headlines.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StandIns.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIns.await(() -> activity.getListAdapter() != null);
		for (int i = 0; i < activity.mainNav.getChildCount(); i++) {
			View item = activity.mainNav.getChildAt(i);
			if (item instanceof TextView) {
				System.out.println("[" + ((TextView) item).getText() + "]");
			}
		}
		ListAdapter list = activity.getListAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println(((News) list.getItem(i)).getNewsHeader());
		}
	}
}
