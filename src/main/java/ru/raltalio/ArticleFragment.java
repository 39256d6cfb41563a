/*
 * Shows one article from the local database in a WebView and keeps browser-like back and forward
 * history for it. showPage records the page in the history lists and starts GetArticleTask. The
 * task's background step calls prepareArticle to wrap the stored text in a full HTML page with
 * scripts, and its UI step loads that page. The page's scripts call back through WebAppInterface:
 * onLoad rebuilds the section submenu from the article's content map, and onScroll reports the
 * scroll fraction that hides or shows the app bar and is saved for history and state restore.
 * Links tapped in the page come back through MyWebViewClient, which opens digit-only ids here and
 * hands anything else to another app.
 */
package ru.raltalio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.raltalio.database.DB;
import ru.raltalio.objects.Article;
import ru.raltalio.objects.HistoryList;

public class ArticleFragment extends Fragment {
	public final static String ARG_ITEM_ID = "item_id";


	private View rootView;  	
	private MyWebView webview;
  	
  	/**
  	 * Maps each section title of the current article to its anchor name; set in onPostExecute and
  	 * read when the section submenu is built and clicked.
  	 */
  	private Map<String,String> content;
  	private Article article;
  	private MenuItem mTitles, mBack, mForward, mBookmark;
  	private  DB db;
    
    final String TAG = "myLogs";
  	/**
  	 * Scroll position as a fraction of document height, not pixels, as reported by onScroll; for
  	 * example 0.25 means a quarter of the way down.
  	 */
  	private float lastScrollPos = 0;
  	/**
  	 * True until the first scroll report after a page starts, so that report shows the app bar
  	 * instead of hiding it.
  	 */
  	private boolean firstLoad = true;
  	private int fontSize;
  	   	
    /**
     * Set when a volume key scrolls the page so the next onScroll does not show the app bar again;
     * onScroll clears it.
     */
    private boolean scrollByButton = false;
  	/**
  	 * Volume key mode from preferences: "1" scrolls by the view height, "3" pages, and "2" changes
  	 * the font size.
  	 */
  	public String volumeKeys;

  	// default value
  	private String pageId="4";

  	// Use for navigate backward-forward
    private HistoryList backUrls = new HistoryList();
    /**
     * Index 0 of backUrls holds the page on screen; forwardUrls holds pages left by Back, nearest
     * first.
     */
    private HistoryList forwardUrls = new HistoryList();

    private boolean isNightTheme = false;
	AppBarLayout appBarLayout;
	private boolean appbarShown = true;

    @Override
  	public void onCreate(Bundle savedInstanceState) {     
    	Log.d(TAG, "ArticleFragment onCreate");     
    	    
    	super.onCreate(savedInstanceState);

        // it's needed for update toolbar options menu
        setHasOptionsMenu(true);
        
        // The database comes from the application object and is shared with the rest of the app.
        db = ((AppDrevo) getActivity().getApplication()).getDb();        
  	 }
  	    
  	
  	@Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container,
  			Bundle savedInstanceState) {
    	Log.d(TAG, "ArticleFragment onCreateView");     
    	    
  		rootView = inflater.inflate(R.layout.article, container, false);
		// The app bar is looked up in the activity layout, not in this fragment's view.
		appBarLayout = getActivity().findViewById(R.id.app_bar);
		return rootView;  		
  	}

  	
  	@Override
  	public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "ArticleFragment onActivityCreated");         
        
        super.onActivityCreated(savedInstanceState);        	        
  			        			        
        // Saved state takes precedence over the arguments; with neither, the default pageId is
        // kept.
        if (savedInstanceState != null) {
            pageId = savedInstanceState.getString("pageId");
            lastScrollPos = savedInstanceState.getFloat("lastScrollPos");
            backUrls.fromString(savedInstanceState.getString("backUrls"));
            forwardUrls.fromString(savedInstanceState.getString("forwardUrls"));
        } else if (getArguments().getString(ARG_ITEM_ID) != null) {
			pageId = getArguments().getString(ARG_ITEM_ID);
		}

        webview = rootView.findViewById(R.id.wvArticle);

		String currentTheme = ((MyActivity) getActivity()).currentTheme;

        // Any theme other than day or light counts as night, which also makes prepareArticle
        // choose the dark stylesheet.
        if (! (currentTheme.equals("day") || currentTheme.equals("light")) ) {
            isNightTheme = true;

            if (currentTheme.equals("black")) {
                webview.setBackgroundColor(getResources().getColor(R.color.colorBackgroundBlack));
            } else {
                webview.setBackgroundColor(getResources().getColor(R.color.colorBackgroundDark));
            }
        }

        webview.getSettings().setJavaScriptEnabled(true);
        // Exposed to page scripts as the global Android object; the HTML built by prepareArticle
        // calls Android.onLoad() and Android.onScroll().
        webview.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setSupportZoom(true);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		fontSize = sp.getInt("fontSize", 18);

        webview.getSettings().setDefaultFontSize(fontSize);
  		volumeKeys = sp.getString("volumeKeys", "1");

        webview.getSettings().setDefaultTextEncodingName("utf-8");		
  		webview.setWebViewClient(new MyWebViewClient());

        // After recreation both history lists are restored, so the page is shown as on Back (1),
        // which keeps them.
        showPage(pageId, savedInstanceState != null ? 1 : 0, lastScrollPos);
  	} 	

  	
  	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    	
        outState.putString("pageId", pageId);        
        outState.putFloat("lastScrollPos", lastScrollPos);
        outState.putString("backUrls", backUrls.toString());
        outState.putString("forwardUrls", forwardUrls.toString());
    }

    
    @Override    
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
    	Log.d(TAG, "ArticleFragment onCreateOptionsMenu ");

   	 	// The article menu is inflated only when the article view is present in the activity;
   	 	// otherwise findItem returns null and checkButtons catches the resulting exception.
   	 	if (getActivity().findViewById(R.id.wvArticle) != null) {   	 		
   	 		inflater.inflate(R.menu.article_menu, menu);
   	 	}
   	 	
   	 	mTitles = menu.findItem(R.id.mTitles);
   	 	mBack = menu.findItem(R.id.mBack);
   	 	mForward = menu.findItem(R.id.mForward);
   	 	mBookmark = menu.findItem(R.id.mBookmark);
   	 	checkButtons();
    }


    private class MyWebViewClient extends WebViewClient {
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {    
    		Log.d(TAG, "url: " + url);    		

    		// Market link is ignored
    		if (url.equals("file:///android_asset/mymarket")) return true;    			    		    	
    		
    		String sId = url;
    		
    		if (sId.contains("file:///android_asset/")) sId = sId.substring(22);
    		
    		String sHash = "";    		
    		int iHash = sId.indexOf("#");    		
    		// The hash is split off only when it comes after at least one character; a link to an
    		// anchor makes the page jump, so firstLoad is cleared.
    		if (iHash > 0) {
    			sHash = sId.substring(iHash);
    			sId = sId.substring(0, iHash);
    			firstLoad = false;
    		}    		

    		Log.d(TAG, "IdArticle: " + sId);						
            Pattern pPatternNotInt = Pattern.compile("\\D");            
            Matcher mNotInt = pPatternNotInt.matcher(sId);            
            // Any non-digit in the id, as in an http link, sends the original url to another app
            // through ACTION_VIEW; digit-only ids load in this fragment with their hash kept.
            boolean bShowAnotherActivity = mNotInt.find();
            
            if (bShowAnotherActivity) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);            	
            } else {
                showPage(sId+sHash);        		
            }       	    		          	
            // Returning true in both cases stops the WebView from loading the url itself.
            return true;
        }
    	
    	@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    	
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
    	}
    }

    
    /**
     * JavascriptInterface methods are called from page scripts on a thread other than the UI
     * thread, so every view change here is posted with runOnUiThread.
     */
    class WebAppInterface {
    	Context mContext;
    	
        /** Instantiate the interface and set the context */
        public WebAppInterface(Context c) {
            mContext = c;
        }

        // Called from the page when it has loaded
        @JavascriptInterface
        public void onLoad() {
        	appbarShow();
            try {
                makeContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        
        @JavascriptInterface
        public void onScroll(float top) {
            // top is scrollTop divided by document height. A move to a larger fraction after the
            // first report hides the app bar; any other move shows it, unless a volume key caused
            // it. Example: last 0.10, now 0.15 hides; now 0.05 shows.
            if ((!firstLoad)&&(lastScrollPos<top)) {
            	// We scrolling down. Hide AppBar
                Log.d(TAG, "We scrolled down, top=" + top);
	            if (appbarShown) appbarHide();
            } else if (!scrollByButton) {
            	// We scrolling up. Show AppBar 
                Log.d(TAG, "We scrolled up, top=" + top);
	            if (!appbarShown) appbarShow();
            }

	        // The fraction is kept for the next comparison and is written into the history entry
	        // when the user navigates away.
	        lastScrollPos = top;
	        firstLoad = false;
	        scrollByButton = false;
	        Log.d(TAG, "** onScroll lastScrollPos=" + lastScrollPos);
        }

        
        private void appbarShow() {
        	// The flag is set on the calling thread at once, so later scroll reports see the new
        	// state before the posted animation runs.
        	appbarShown = true;
    		try {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {			
						appBarLayout.setExpanded(true, true);
					}
				});
    		} catch (Exception e) {
                e.printStackTrace();
    		}
        }

        private void appbarHide() {
        	appbarShown = false;
    		try {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {			
						appBarLayout.setExpanded(false, true);
					}
				});
    		} catch (Exception e) {
                e.printStackTrace();
    		}
        }
                



        // On Article Loaded, it is called also on Next Article 
        private void makeContent() { 

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
        	        		 

                	// mTitles stays null until onCreateOptionsMenu has run, and also when the
                	// article menu was not inflated.
                	if (mTitles == null) {
                        Log.d(TAG, "ttest mContent is null");
                        return;
                	}
                	
                	PorterDuffColorFilter pdcf = new PorterDuffColorFilter(getResources().getColor(R.color.iconAppbar), PorterDuff.Mode.SRC_ATOP);        		                	
                	SubMenu subMenu = mTitles.getSubMenu();                			                			
        		            		
                    Log.d(TAG, "ttest mContent=" + mTitles.toString() + " mContent.getSubMenu=" + mTitles.getSubMenu());
        		        		            		
                    if ((content!=null)&&(content.size()>0)&&(subMenu != null)) {                    	
                    	// The submenu is rebuilt on every page load so it lists only the current
                    	// article's sections.
                    	subMenu.clear();
    		            
        		        for (Iterator<String> iter = content.keySet().iterator(); iter.hasNext(); ) {
                            String key = iter.next();                    
                            
                            MenuItem subMenuItem = subMenu.add(key);
                            
                            subMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {				
    							@Override
								public boolean onMenuItemClick(MenuItem item) {
    								// The clicked title is looked up in content to get its anchor,
    								// and setting location.hash scrolls the page to it.
    								String hash = content.get(item.getTitle());
    									webview.evaluateJavascript("javascript:window.location.hash='"+hash+"'", null);										                                                                    
                    					return true;
                    				}
                			});
    		            }
                        // So we have at least 1 menu item
                        mTitles.setEnabled(true);
                        mTitles.getIcon().mutate().setColorFilter(pdcf); 
                    } else {
                        // We do not have any submenu items
                    	mTitles.setEnabled(false);                    	
                    	mTitles.getIcon().mutate().setColorFilter(null);
                    }            	
                }
            });        	
        }
        
    }    	
	

    class GetArticleTask extends AsyncTask<Void, Void, Void> {    	
    	String pageId;
    	float shift;
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hidden while the article is prepared, so the blank page loaded meanwhile is not
            // seen.
            webview.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
        	// Runs off the UI thread and replaces the shared article field that onPostExecute,
        	// checkButtons and setBookmark read.
        	article = prepareArticle(pageId, shift);            			     
            return null;
        }
                
        
        @Override
        protected void onPostExecute(Void result) {
        	// Get article content and display it
        	content = article.getContent();

        	String viewtext = article.getViewtext();
            webview.loadDataWithBaseURL("file:///android_asset/", viewtext, "text/html", "utf-8", null);	        
        	Log.d(TAG, "webview loaded");

	        webview.setVisibility(View.VISIBLE);
	        
	        try {
	        	// Back, forward and bookmark state depend on the new article, so the buttons are
	        	// refreshed here.
	        	checkButtons();
	        } catch (Exception e) {        		
	        }
	        
            super.onPostExecute(result);
        }
    }


	public void showPage(String aPageId) {
		showPage(aPageId, 0, 0);
	}

    public void showPage(String aPageId, int regim, float shift) {
		// regim values: 0 - first start or article from search box or link or bookmark
		// 1 - back. forwardUrls do not change 
		// 2 - forward. backUrls do not change
		
		pageId = aPageId;
		Log.d(TAG, "showPage " + aPageId + " regim="+regim + " shift="+shift);

		// A new page starts as a first load again, so its first scroll report shows the app bar.
		firstLoad = true;
		
        if (aPageId == null) {
            // Only the lookup falls back to "4"; pageId keeps the value passed in.
            aPageId = "4";
        }



        // Show web page with given pageId
        if (webview == null) {
        	// Before onActivityCreated there is no WebView, so only pageId is recorded.
        	return;
        }


        // Example with back [B, A]: opening C with regim 0 stores the current fraction on B,
        // clears forward and gives [C, B, A]. Regim 1 leaves both lists alone because backPage has
        // already moved the entries.
        if (regim != 1) {
        	if (regim != 2) {
                forwardUrls.clear();
        	}
        	
        	if ((backUrls.size()>0)&&(backUrls.getPageId(0).equals(aPageId))) {        	
        		// After Back first record in backUrls is equals to new page. We need do not add it
        	} else {
        		// Remember scroll position of the current page
        		if (backUrls.size()>0) backUrls.setScroll(0, lastScrollPos);                                
                backUrls.add(0, aPageId, 0);   
        		Log.d(TAG, "backUrls.add: "+backUrls.get(0));
        	}        	
        }
        

        GetArticleTask g = new GetArticleTask();
        g.pageId = aPageId;
        g.shift = shift;
        // The task runs asynchronously, so the about:blank load below happens first and
        // onPostExecute later replaces it with the article.
        g.execute();
        
    	// Clear previous page
		webview.loadUrl("about:blank");
		
		Log.d(TAG, "loadDataWithBaseURL scroll " + shift);
		// lastScrollPos takes the target fraction at once, so leaving the page before any scroll
		// report still saves that position.
		lastScrollPos = shift;
    }


    public Article prepareArticle(String pId, float shift) {

	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        
        if (!db.isOpened()) db.open();
        
        // Extract id 
        String id = pId;
        String sHash = "";
        
		int iHash = id.indexOf("#");		
		// Only the id is used for the database lookup; the anchor goes into the page script.
		// Example: 57#p3 gives id 57 and hash p3.
		if (iHash > 0) {
			sHash = id.substring(iHash);
			id = pId.substring(0, iHash);
		}
  				    		
        Log.d(TAG, "start db.getArticle");
        Article article = db.getArticle(id);
        Log.d(TAG, "end db.getArticle");
                
        String viewtext = article.getViewtext();
        // For this article the year inside the year div is moved into the title, and today's cell
        // gets the extra class today, keyed by month and day, for example 0315.
        if (article.getTitle().equals("КАЛЕНДАРЬ")) {
            Pattern p = Pattern.compile("<div class=\"year\">(\\d+)</div>");        
            Matcher m = p.matcher(viewtext);            
            if (m.find()) {
                // Remove year from viewtext and join to title
            	article.setTitle(article.getTitle() + " " + m.group(1));            	
                viewtext = m.replaceFirst("");
            }

            // mark current date
            String today = DateFormat.format("MMdd", new Date()).toString();
            viewtext = viewtext.replace("td id=\"" + today + "\" class=\"day", "td id=\"" + today + "\" class=\"day today");
        }


        String viewtextForShow = "<h1>" + article.getTitle() + "</h1>" + viewtext;                
        Log.d(TAG, "prepareArticle: <h1>" + article.getTitle() + "</h1>");
		        
        String style_css = isNightTheme ? "styleblack.css?1" : "style.css?1";

        String bodyMargin = "";

        if (getActivity()!=null) {
            // When the activity has no rvSlovnik view, the top anchor gets a 55px bottom margin.
            if (getActivity().findViewById(R.id.rvSlovnik) == null) bodyMargin = "display: block; margin-bottom: 55px";
		}

	    // The inline script only defines window.onload, which fires after common.js and
	    // jquery.min.js at the end of the body have loaded, so $ is defined when it runs.
	    String viewtextForShowEnd = "<!Doctype html><html><head><meta charset=utf-8><link rel=\"stylesheet\" type=\"text/css\" href=\"" + style_css + "\" /></head><body>" +
		    		"<a name=\"top\" style=\"" + bodyMargin + "\"></a>" +
		    		viewtextForShow +    		
					"<script type=\"text/javascript\">window.onload = function() { ";
	
	    String hash = sHash.replaceAll("#","");

	    // A saved scroll fraction takes precedence over the anchor. Example: shift 0.25 with
	    // document height 4000 scrolls to 1000. With no shift, an anchor jump also clears
	    // firstLoad.
	    if (shift==0) {
		    if (!hash.equals("")) {
		    	viewtextForShowEnd += "window.location.hash = '" + hash + "'; ";
		    	firstLoad = false;
		    }
	    } else {
	    	Log.d(TAG, "**shift=" + shift);
	    	viewtextForShowEnd += "window.scrollTo(0, " + shift + " * $(document).height());";
	    }
	    
	    
	    // Script text stored under bibleTranslate is inserted ahead of the Android.onLoad() call.
	    viewtextForShowEnd += sp.getString("bibleTranslate","") + "Android.onLoad();";
	    
	    // Each scroll reports scrollTop divided by document height, the fraction that onScroll
	    // compares and showPage restores.
	    viewtextForShowEnd +=
	                			"$(window).scroll(function(){ " +
	                				"Android.onScroll($(document).scrollTop()/$(document).height());" +
	                			" })";
	    viewtextForShowEnd += " }</script>";	    
	
	    viewtextForShowEnd += "<script type=\"text/javascript\" src=\"common.js\"></script>";
	    viewtextForShowEnd += "<script type=\"text/javascript\" src=\"jquery.min.js\"></script>";
	    	    
	    viewtextForShowEnd += "</body></html>";    
	    		
	    article.setViewtext(viewtextForShowEnd);
	    return article;
    }

    public void checkButtons() {
	    PorterDuffColorFilter pdcf = new PorterDuffColorFilter(getResources().getColor(R.color.iconAppbar), PorterDuff.Mode.SRC_ATOP);		                	

	    try {
		    // setEnabled returns the item, so the enabled state is set and read in one expression
		    // and decides the tint.
		    if (mBack.setEnabled(canBack()).isEnabled()) {
			    mBack.getIcon().mutate().setColorFilter(pdcf);
		    } else {
		    	mBack.getIcon().mutate().setColorFilter(null);
		    }		                	

	    	if (mForward.setEnabled(canForward()).isEnabled()) {
			    mForward.getIcon().mutate().setColorFilter(pdcf);
		    } else {
		    	mForward.getIcon().mutate().setColorFilter(null);
		    }		                	

            // Reads the article loaded last; before the first load this throws and the catch below
            // ignores it.
            if (db.isBookmarked(article.getId(), article.getTitle())) {
				mBookmark.setIcon(R.drawable.icon_bookmark);
			} else {
				mBookmark.setIcon(R.drawable.icon_bookmark_border);
			}

            mBookmark.getIcon().mutate().setColorFilter(pdcf);
	    } catch (Exception e) {// It will be error if we do not have menu item
	    }
    }

    
    public Boolean canBack() {
    	// Index 0 is the page on screen, so a previous page exists only when there are at least
    	// two entries.
    	if (backUrls.size()>1) {
    		return true;
    	} else {
    		return false;
    	}
    }

    public Boolean canForward() {
    	if (forwardUrls.size()>0) {
    		return true;
    	} else {
    		return false;
    	}
    }


	public void volumeUpPressed() {
    	Log.d(TAG, "volumeUpPressed volumeKeys="+volumeKeys);
        if (volumeKeys.contentEquals("1")) {
        	// Scrolling up from further than one view height away does not show the app bar.
        	if (webview.getScrollY()>webview.getMeasuredHeight()) {
        		// Up key and we are far from top. Move at scroll end person can't see where it is located currently
        		scrollByButton = true;
        	}
        	// The step never passes the top: scrollY 300 with height 800 scrolls up 300, and
        	// scrollY 2000 scrolls up 800.
        	int step = Math.min(webview.getScrollY(), webview.getMeasuredHeight());
        	webview.scrollBy(0, -step);
        } else if (volumeKeys.contentEquals("3")) {
        	webview.pageUp(false);        
        } else if (volumeKeys.contentEquals("2")) {
            // Each press raises the size by one and saves it, so onActivityCreated reads it the
            // next time.
            fontSize ++;        	
        	webview.getSettings().setDefaultFontSize(fontSize);
    	    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("fontSize", fontSize).commit();
        }		
	}


	public void volumeDownPressed() {
    	Log.d(TAG, "volumeDownPressed volumeKeys="+volumeKeys);
        if (volumeKeys.contentEquals("1")) {
        	// Clearing firstLoad lets the next scroll report hide the app bar; 40 pixels of the
        	// previous view stay visible.
        	firstLoad = false;
       		webview.scrollBy(0, webview.getMeasuredHeight()-40);
        } else if (volumeKeys.contentEquals("3")) {
        	webview.pageDown(false);
        } else if (volumeKeys.contentEquals("2")) {
            fontSize --;
        	webview.getSettings().setDefaultFontSize(fontSize);
        
            // Save to Preferences
    	    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("fontSize", fontSize).commit();
        }		
	}


	public void backPage() {
        if (canBack()) {                		
        	// The current page moves to the front of forwardUrls with its last fraction, then the
        	// previous page is shown with regim 1 at the fraction it had when left. Example: back
        	// [C, B, A] becomes [B, A] with forward [C].
        	forwardUrls.add(0, backUrls.get(0));
        	forwardUrls.setScroll(0, lastScrollPos);        	

        	backUrls.remove(0);                		                	
        	Log.d(TAG, "** Back: " + backUrls.get(0));
        	
        	showPage(backUrls.getPageId(0), 1, backUrls.getScroll(0));
        }                		                	
        checkButtons();
	}


	public void forwardPage() {
    	if (canForward()) {
			// Regim 2 pushes this page onto backUrls without clearing forwardUrls; its forward
			// entry is then removed.
			showPage(forwardUrls.getPageId(0), 2, forwardUrls.getScroll(0));        		
			forwardUrls.remove(0);
    	}
        checkButtons();
	}


	public void setBookmark() {
		Log.d(TAG, "bookmark: " + article.getId() + " - " + article.getTitle());
	    // Add this article to bookmark		    		    
	    long result = db.addBookmark(article.getId(), article.getTitle());
	    // A positive result and a negative result each show their own toast; zero shows none.
	    if (result>0) {
		    Toast.makeText(getActivity().getApplicationContext(), "Закладка добавлена!", Toast.LENGTH_SHORT).show();
	    } else if (result<0) { 
		    Toast.makeText(getActivity().getApplicationContext(), "Закладка удалена!", Toast.LENGTH_SHORT).show();
	    }
	    
	    checkButtons();
		// The list is refreshed only in bookmarks mode.
		if (DB.isBookmarksMode()) refreshSlovnik();
	}

	
	private void refreshSlovnik() {
        // When the class name contains SlovnikActivity, that activity is asked to reselect entry 0
        // now; otherwise only the refresh flag in DB is set.
        if (getActivity().getClass().getName().indexOf("SlovnikActivity") > 0) {
            ((SlovnikActivity) getActivity()).onSlovnikSelected(0);
        } else {
            DB.setNeedRefreshCursor(true);
        }
		Log.d(TAG, "getActivity().getTitle() " + getActivity().getClass().getName());
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected: "+item.toString());
		switch (item.getItemId()) {
			case R.id.mBack:
				backPage();
				return true;
			case R.id.mForward:
		    	forwardPage();
				return true;			
			case R.id.mBookmark:
				setBookmark();
				return true;			
			default:
				return super.onOptionsItemSelected(item);
		}
	}


}
