/*
 * Shows one RSS feed as a paged news list inside a pager of feeds. On first display the static
 * NewsLoader task empties the list, then in the background either reads a stored page from the
 * local news database when offline or fetches the feed over the network and stores each item; the
 * result is handed back to appendNews on the UI thread. Scrolling to the end starts a
 * LoadMoreTask, which advances currentPage and appends that page from the database, and the
 * adapter shows a loading row in place of the last item while pages remain. currentPage and
 * pageTotal are saved per feed key in onPause and read back when the view is rebuilt with news
 * already in memory.
 */
package net.jalravan.traderbar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.db.NewsAdapter;
import net.jalravan.traderbar.http.HTTPUtil;
import net.jalravan.traderbar.model.News;
import net.jalravan.traderbar.util.FeedsUtil;
import net.jalravan.traderbar.util.HtmlUtil;
import net.jalravan.traderbar.util.UpdateTimeUtils;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;

@SuppressLint("SimpleDateFormat")
public class ListNewsFragment extends TraderbarFragment {
    /**
     * Set to the same key as feedKey by newInstance; used to look up the feed URL, as the header
     * text and as the feed name in the news database.
     */
    private String feed = null;
    /**
     * Page of stored news last loaded: resetList sets it to 0, each LoadMoreTask raises it by one,
     * and it is compared with pageTotal to decide whether more can load.
     */
    private int currentPage;
    /**
     * While currentPage is below this, the scroll listener loads more and the adapter shows a
     * loading row in place of the last item.
     */
    private int pageTotal;

	// Data source for news ListView
	private ArrayList<News> news = new ArrayList<>();
    /**
     * Suffix of the preference keys under which currentPage and pageTotal are saved for this feed.
     */
    private String feedKey;
    private ListNewsAdapter newsAdapter;
    private ListView newsListView;
    private ProgressBar progressBar;
    private LinearLayout newsContainer;
    private ImageView slideLeft;
    private ImageView slideRight;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news;
    }

    /**
     * Created by resetList and read by LoadMoreTask, so a page load relies on resetList having run
     * in this instance first.
     */
    private NewsAdapter newsDb = null;
    /**
     * Non-null while a page load is in flight; the scroll listener and loadNewInfo both check it
     * so only one such task runs at a time, and its onPostExecute clears it.
     */
    private LoadMoreTask loadMoreTask = null;

    /**
     * Fills the paging fields and feed key directly on the new instance; no arguments bundle is
     * used.
     */
    public static ListNewsFragment newInstance(String feedKey, int pageTotal, int currentPage) {
        ListNewsFragment f = new ListNewsFragment();
        f.currentPage= currentPage;
        f.pageTotal=pageTotal;
        f.feedKey=feedKey;
        f.setFeed(feedKey);
        return f;
    }
    public void setFeed(String feed) {
        this.feed=feed;
    }
    public void setNbPage(int nb) {
        this.pageTotal=nb;
    }
    public void setCurrentPage(int currentPage) {
        this.currentPage=currentPage;
    }
    public String getFeed() {
        return this.feed;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar_news);
        newsListView = (ListView) getView().findViewById(R.id.listview_news);
        int color = getResources().getColor(R.color.app_primary);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        setupSlideButtons();
        newsListView.setVisibility(View.VISIBLE);
        // The adapter is given this fragment's own news list, so changing news and then calling
        // notifyDataSetChanged is how the rows change.
        newsAdapter = new ListNewsAdapter(getSuperActivity(), news);
        newsListView.setAdapter(newsAdapter);
        newsContainer = (LinearLayout) getView().findViewById(R.id.fragment_news_container);

        // An empty list means nothing is loaded in this instance, so a full reload runs; otherwise
        // the list is kept and only the paging state saved in onPause is read back, each
        // defaulting to 1 when absent.
        if(news.isEmpty()){
            initNewsList();
        }
        else{

            //on récupère la page à charger
            currentPage = getActivity().getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE).getInt("currentPage_"+feedKey, 1);
            pageTotal= getActivity().getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE).getInt("pageTotal_"+feedKey,1);

        }
        // Loads the next page when no load runs, pages remain and the last row is visible; e.g. 10
        // rows with rows 4 to 9 on screen gives 4 + 6 >= 10, so loading starts.
        newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(loadMoreTask==null)
                {
                    // Skips the empty list before the first load finishes, where 0 + 0 >= 0 would
                    // otherwise start a load.
                    if(totalItemCount > 0) {
                        if (currentPage < pageTotal) {
                            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                                loadNewInfo();
                            }
                        }
                    }
                }
            }
        });

    }
	@Override
	public void onStart() {
		super.onStart();
		// A failure setting the title or header is only logged; the fragment keeps running.
		try {
			getSuperActivity().setTitle(getString(R.string.menu_news));
			TextView titre = (TextView) getView().findViewById(R.id.lblNewsName);
			titre.setText(feed);
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage());
		}
	}

	@Override
	public void onPause() {
		

        // Saves the paging state for this feed, marks the news screen as the one left and stores
        // the pager position; commit writes synchronously before super.onPause.
        SharedPreferences.Editor edit = getActivity().getSharedPreferences("traderbarpreferences",Context.MODE_PRIVATE).edit();
        edit.putInt("currentPage_"+feedKey, currentPage);

        edit.putInt("pageTotal_"+feedKey, pageTotal);
        edit.putInt("back_from",1); // back from news
        // Assumes the host activity contains the news pager.
        edit.putInt("position_news", ((ViewPager)getSuperActivity().findViewById(R.id.viewpager_news)).getCurrentItem());
		edit.commit();
		super.onPause();
	}

	@Override
	public void onStop() {

		super.onStop();

	}

    /**
     * A call while a page load runs does nothing.
     */
    public void loadNewInfo() {
        if(loadMoreTask==null) {
            // false makes the task advance currentPage before reading, so it fetches the following
            // page.
            loadMoreTask=new LoadMoreTask(false); //on charge juste la page d'après
            loadMoreTask.execute();
        }
    }

    // ButtonSlide to left and Right
	private void setupSlideButtons() {
		slideLeft = (ImageView) getView().findViewById(R.id.slide_left);
		slideRight = (ImageView) getView().findViewById(R.id.slide_right);

		// Hides the left arrow when this feed is the first key of the feed map and the right arrow
		// when it is the last.
		List<String> keys = new ArrayList<>(FeedsUtil.getFeed().keySet());
		if (keys.get(0) == feed)
			slideLeft.setVisibility(View.GONE);
		if (keys.get(keys.size() - 1) == feed)
			slideRight.setVisibility(View.GONE);
		slideLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves the news pager one page back; any exception is swallowed, so the click
				// then has no effect.
				try {
					((ViewPager) getSuperActivity().findViewById(
							R.id.viewpager_news))
							.setCurrentItem(((ViewPager) getSuperActivity()
									.findViewById(R.id.viewpager_news))
									.getCurrentItem() - 1);
				} catch (Exception e) {
				}
			}
		});
		slideRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					((ViewPager) getSuperActivity().findViewById(
							R.id.viewpager_news))
							.setCurrentItem(((ViewPager) getSuperActivity()
									.findViewById(R.id.viewpager_news))
									.getCurrentItem() + 1);
				} catch (Exception e) {
				}
			}
		});
	}

	/*
	 * We then load RSS feeds
	 */
	public void initNewsList() {
		// The task holds only a weak reference to this fragment and checks it is still added
		// before each use.
		new NewsLoader(this).execute();
	}


	private void resetList() {
        // Runs on the UI thread from NewsLoader.onPreExecute; the first load then reads page 0,
        // and the first LoadMoreTask moves to page 1.
        currentPage=0; //réinitilisation de la page que l'on doit charger.
        // Passes the latest update time to timeListener for display.
        UpdateTimeUtils.getDateUpdate(new UpdateTimeUtils.OnUpdateTimeListener() {
            @Override
            public void onUpdateTime(String date) {
                timeListener.onTimeUpdateListener(date);
            }
        },false,getActivity()); // get latest date update time

		if(newsDb==null)
			newsDb = new NewsAdapter(getActivity(),null);

		progressBar.setVisibility(View.VISIBLE);
		// Clearing and notifying first lets the list show empty with the progress bar while the
		// load runs.
		if (!(news.isEmpty())) {
			news.clear();
			newsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called through NewsLoader on the UI thread; hides the progress bar even when the loaded list
	 * is empty.
	 */
	private void appendNews(List<News> rssNews) {
        news.addAll(rssNews);
		newsAdapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
	}

    /*
     * ListNewsAdapter handles news ListView
     */
    public class ListNewsAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * The constructor replaces this with the fragment's list, so both refer to the same list
         * until setList is called.
         */
        private List<News> news = new ArrayList<>();
        private View loadingView;


        public ListNewsAdapter(Activity activity, List<News> news) {
            this.inflater = LayoutInflater.from(activity);
            this.news = news;

        }

        public void setList(List<News> news) {
            this.news = news;
        }

        public List<News> getList() {
            return news;
        }

        @Override
        public int getCount() {
            return this.news.size();

        }

        @Override
        public News getItem(int index) {
            return this.news.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
		/**
		 * getView is the main method that will render the row view in Activity
		 */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // convertView is never reused: v is always replaced below by the shared loading row or
            // a newly inflated news row.
            NewsViewHolder holder = new NewsViewHolder();


            // While more pages remain and the network is up, the last position shows the loading
            // row instead of its news item; e.g. 10 items with currentPage 1 and pageTotal 3
            // render position 9 as the loading row.
            if(currentPage < pageTotal && position == getCount() - 1 && HTTPUtil.isNetworkAvailable(getSuperActivity())) {

                // Inflated once and returned for every such call.
                if(loadingView==null)
                loadingView = inflater.inflate(R.layout.line_loading, null);

                v = loadingView;
            }else {
                v = inflater.inflate(R.layout.line_news, null);
                holder.titleView = ((TextView) v
                        .findViewById(R.id.lblNewsTitle));
                holder.descriptionView = ((TextView) v
                        .findViewById(R.id.lblNewsDescription));
                holder.dateView = (TextView) v.findViewById(R.id.lblNewsDate);

                holder.dateView.setText(news.get(position).getDateToString());
                holder.titleView.setText(news.get(position).getTitle());
                // A null description leaves the description view as inflated; otherwise HTML is
                // rendered without image spans and trimmed.
                if (news.get(position).getDesc() != null)
                    holder.descriptionView
                            .setText(HtmlUtil.fromHtmlDeleteImageSpan(
                                    news.get(position).getDesc()).toString().trim()
                    );

                /*
                 * Let's navigate to news link (when click)
                 */
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final SharedPreferences prefs = getSuperActivity()
                                .getSharedPreferences("traderbarpreferences",
                                        Context.MODE_PRIVATE);

                        // With the readability preference on, the article link is appended to a
                        // reader service prefix; otherwise the link opens directly.
                        String newsUrl = prefs.getBoolean("readability", false) ? "http://www.readability.com/m?url="
                                + news.get(position).getUrl()
                                : news.get(position).getUrl();

                        final Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(newsUrl));
                        // When no app can open the link, a short toast is shown instead of
                        // crashing.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(
                                    getSuperActivity(),
                                    getString(R.string.error_activity_not_found),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });



            }
            return v;
        }
    }
    /*
     * NewsLoader (custom asynctask) use in RSS feeds parsing
     */
    private static class NewsLoader extends AsyncTask<Void, Void, List<News>> {

        /**
         * A weak reference so a running task does not keep a closed fragment alive.
         */
        private WeakReference<ListNewsFragment> fragmentRef;

        NewsLoader(ListNewsFragment fragmentInstance) {
            fragmentRef = new WeakReference<>(fragmentInstance);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the list is emptied before any
            // results arrive.
            if (isFragmentAttached()) {
                ListNewsFragment refFrag = fragmentRef.get();
                refFrag.resetList();
            }
            super.onPreExecute();
        }


        /**
         * Runs on the background thread through doInBackground; if the fragment is gone it returns
         * an empty list, so delivery adds nothing.
         */
        protected List<News> loadNews(Void... params) {
            List<News> currentNews = new ArrayList<>();
            if (isFragmentAttached()) {
                ListNewsFragment refFrag = fragmentRef.get();
                Context ctx = refFrag.getContext();
                // A fresh database helper per run, separate from the fragment's newsDb.
                NewsAdapter newsDb = new NewsAdapter(ctx, null);

                String currentFeed = refFrag.feed;
                int currentPage = refFrag.currentPage;


                // Offline, the stored news for the current feed and page are read instead of
                // fetching.
                if (!HTTPUtil.isNetworkAvailable(ctx)) { // if offline
                    List<News> db_news = newsDb.getLastNews(Calendar.getInstance(),
                            currentFeed,currentPage);
                    currentNews.addAll(db_news);

                } else {
                    RSSReader reader = new RSSReader();
                    // Fetch the RSS Feed
                    try {
                        // Online, the feed URL is looked up by key; currentPage is not used on
                        // this path.
                        RSSFeed fluxRssReader = reader.load(FeedsUtil.getFeed().get(currentFeed));
                        List<RSSItem> rssItems = fluxRssReader.getItems();
                        reader.close();
                        // Takes the first ten items, adding each to the result and storing it
                        // under the feed key; an exception ends the loop and keeps the items added
                        // so far.
                        for (int i = 0; i < 10; i++) {
                            News item = new News(
                                    rssItems.get(i).getTitle(),
                                    rssItems.get(i).getDescription(),
                                    rssItems.get(i).getLink().toString(),
                                    rssItems.get(i).getPubDate());
                            currentNews.add(item);
                            newsDb.addNews(item, currentFeed);
                        }
                    } catch (Exception e) {
                        reader.close();
                    }

                }
            }
            return currentNews;
        }

        @Override
        protected List<News> doInBackground(Void... params) {
            return loadNews(params);
        }

        /**
         * Runs on the UI thread and appends only if the fragment is still added.
         */
        protected void deliverNews(List<News> currentNews) {
            super.onPostExecute(currentNews);

            if (isFragmentAttached()) {
                ListNewsFragment refFrag = fragmentRef.get();
                refFrag.appendNews(currentNews);
            }
        }

        @Override
        protected void onPostExecute(List<News> currentNews) {
            deliverNews(currentNews);
        }

        // Disallow NewsFragment instances to be non or less than attached when
        // trying to refer to them
        private boolean isFragmentAttached() {
            return fragmentRef != null && fragmentRef.get() != null
                    && fragmentRef.get().isAdded();
        }
    }
    private class LoadMoreTask extends AsyncTask<Void,Void,ArrayList<News>>{
        /**
         * Copy of currentPage taken at construction and advanced with it in onPreExecute, so the
         * background read uses a value fixed before the task starts.
         */
        private int page;
        private boolean reload=false;
        public LoadMoreTask(boolean reload) {
            super();
            this.reload=reload;
            this.page=currentPage;
        }
        @Override
        protected void onPreExecute(){
            // Advanced on the UI thread, which reads currentPage too.
            if(!reload) {
                // E.g. currentPage 1 becomes 2, and the task reads page 2.
                currentPage++;
                page++;
            }
            super.onPreExecute();
        }
        @Override
        protected ArrayList<News> doInBackground(Void...arg){
            ArrayList<News> nouvellesNews= new ArrayList<>();

            // Reads only from the local database, online or not.
            for(News n :newsDb.getLastNews(Calendar.getInstance(),feed,page)){
                nouvellesNews.add(n);
            }
            return nouvellesNews;
        }
        @Override
        protected void onPostExecute(ArrayList<News> newNews) {

            // Runs on the UI thread; clearing loadMoreTask after appending lets the scroll
            // listener start the next page.
            news.addAll(newNews);
            loadMoreTask=null;
            newsAdapter.notifyDataSetChanged();
            super.onPostExecute(newNews);
        }
    }
	/*
	 * NewsViewHolder is a single ListView item We can refer to a single view
	 * for a ListView item by caching views in holder
	 */
	class NewsViewHolder {
		/**
		 * Filled per row in getView but not kept on the row.
		 */
		TextView titleView;
		TextView descriptionView;
		TextView dateView;
	}

}
