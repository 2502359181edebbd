/*
 * Singleton that keeps one notification, id 1, in step with the selected run page. init builds the
 * actions, the API 26+ channel, the builder with its big-text and media styles, and the poster.
 * update throttles by the tracker's frequency, lets updateContent rebuild the selected page,
 * styles and action labels, and posts only when something changed. nextPage and previousPage move
 * the shared PageList selection and save it to the tracker. selectPage also moves the selection
 * but does not save it.
 */
package app.notification.pages;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import app.notification.ActionBuilder;
import app.notification.BigTextStyle;
import app.notification.MediaStyle;
import app.notification.NotificationAction;
import app.notification.NotificationBuilder;
import app.notification.NotificationPoster;
import app.session.SessionController;
import config.AppConfig;
import de.alsanor.rungps_lite.TrainerUV;
import de.alsanor.rungps_lite.coreuv.gui.wearable.WearActionReceiver;
import i18n.Translations;

public final class RunNotificationManager 
{
    private NotificationPoster notifier;
    private BigTextStyle bigTextStyle;
    private NotificationBuilder builder;
    private NotificationAction primaryAction;
    private NotificationAction secondaryAction;
    private NotificationAction prevAction;
    private NotificationAction nextAction;
    private MediaStyle mediaStyle;
    /**
     * The last* fields hold what updateContent applied last time, and the next call compares
     * against them to decide whether a post is needed.
     */
    private String lastDetail;
    private String lastHeader;
	private String lastBody;
	/**
	 * lastPaused stores the previous page.moving value.
	 */
	private boolean lastPaused;
	private PageList pages;
    /**
     * Milliseconds of the last post. Starting at 0 lets the first update pass the throttle.
     */
    long lastUpdate;
    private static RunNotificationManager instance;
    
    static {
    	// The instance is created at class load, so SessionController and its tracker must already
    	// answer at that point.
    	instance = new RunNotificationManager();
    }
    
    private RunNotificationManager() 
    {
        bigTextStyle = new BigTextStyle();
        // The stored display index may be out of range, and PageList clamps it.
        pages = new PageList(SessionController.getInstance().getTracker().getAndroidWearDisplayIndex());
        lastUpdate = 0L;
    }
    
    /**
     * Does nothing until init has set both builder and notifier. It posts a freshly built
     * notification under id 1, replacing the previous one.
     */
    private void postNotification() 
    {
    	if(builder == null) 
    		return;

    	Notification notification = builder.build();
    	
    	if(notifier == null) 
    		return;
    	
    	notifier.notify(1, notification);
    }
    
    public static RunNotificationManager getInstance() 
    {
    	return instance;
    }
    
    /**
     * Every action is a broadcast to WearActionReceiver carrying its code. The code is also the
     * request code, so different actions get distinct PendingIntents and FLAG_UPDATE_CURRENT does
     * not overwrite another action's extras.
     */
    private NotificationAction createAction(Context context, int action, int icon, String title) 
    {
    	Intent nextIntent = new Intent(context, WearActionReceiver.class);
    	nextIntent.putExtra("NotificationId", 1);
    	nextIntent.putExtra("WearAction", action);
    	PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, action, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	ActionBuilder toggleActionBuilder = new ActionBuilder(icon, title, nextPendingIntent);
    	return toggleActionBuilder.build();
    }
    
    public final void cancel() 
    {
    	// Before init, notifier is null and cancel has no effect.
    	if(notifier == null) 
    		return;

    	notifier.cancel();
    }
    
    public final synchronized void update(boolean ignoreTimer) 
    {
    	// When watch notifications are off, nothing is built or posted.
    	if(!SessionController.getInstance().getTracker().getUseAndroidWearNotifications()) 
    		return;

    	long now = System.currentTimeMillis();
    	// The frequency is in seconds, e.g. 5 gives 5000 ms. Calls within that window are skipped
    	// unless ignoreTimer is set.
    	if(!ignoreTimer && now - lastUpdate < SessionController.getInstance().getTracker().getAndroidWearUpdateFrequency() * 1000L) 
    		return;

    	if(updateContent()) 
    	{
    		postNotification();
    		// The timer advances only on an actual post, so an unchanged page does not push the
    		// next allowed post further away.
    		lastUpdate = now;
        }
    }
    
    public final int getCurrentIndex() 
    {
    	// Returns the 0-based selection, while page labels use the 1-based index.
    	return pages.selectedIndex;
    }
    
    public final String[] getPageLabels() 
    {
    	String[] labels = new String[pages.size()];
    	int index = 0;
    	for(Page page : pages) 
    		labels[index++] = page.getPositionLabel();
    	
    	return labels;
    }
    
    /**
     * Matches the full label, e.g. "2/HR". An unknown label leaves the selection unchanged, and
     * the choice is not saved to the tracker.
     */
    public final void selectPage(String label) 
    {
    	int index = 0;
    	for(Page page : pages) 
    	{
    		if(page.getPositionLabel().equals(label)) 
    			pages.selectedIndex = index;
    		
    		index++;
    	}
    }
    
    public final void nextPage() 
    {
    	// Wraps from the last page to the first, then saves the new index to the tracker.
    	pages.selectedIndex++;
    	if(pages.selectedIndex >= pages.size())
    		pages.selectedIndex = 0;
    	SessionController.getInstance().getTracker().setAndroidWearDisplayIndex(pages.selectedIndex);
    	SessionController.getInstance().getTracker().save();
    }
    
    public final void previousPage() 
    {
    	// Wraps from the first page to the last, then saves.
    	pages.selectedIndex--;
    	if(pages.selectedIndex < 0)
    		pages.selectedIndex = pages.size() - 1;
    	SessionController.getInstance().getTracker().setAndroidWearDisplayIndex(pages.selectedIndex);
    	SessionController.getInstance().getTracker().save();
    }
    
    public final void init(Context context) 
    {
    	// These codes also become the PendingIntent request codes in createAction.
    	int ACTION_START_STOP = 2;
    	int ACTION_SPLIT = 3;
    	int ACTION_PREV = 4;
    	int ACTION_NEXT = 5;

    	// Two action sets are built. The builder gets secondary, split and next; the media style
    	// gets primary, split-pause, prev and next. Each set has its own icons.
    	secondaryAction = createAction(context, ACTION_START_STOP, 2131231959, "Start");
    	NotificationAction actionSplit = createAction(context, ACTION_SPLIT, 2131231957, "Split");
    	NotificationAction actionNext = createAction(context, ACTION_NEXT, 2131231953, "Next");

    	primaryAction = createAction(context, ACTION_START_STOP, 2131231958, "Start");
    	NotificationAction actionSplitPause = createAction(context, ACTION_SPLIT, 2131231956, "Split");
    	prevAction = createAction(context, ACTION_PREV, 2131231954, "Prev");
    	nextAction = createAction(context, ACTION_NEXT, 2131231952, "Next"); 

        // On Oreo, we need to put noticications on a channel.
        String channelId = "";
        // The channel is created only on API 26 and above. It is registered with high importance
        // and a blue light color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	String channelName = "Run.GPS"; 
        	channelId = "rungps_service"; 

        	int importance = NotificationManager.IMPORTANCE_HIGH;
        	android.app.NotificationChannel channel = new android.app.NotificationChannel(channelId, channelName, importance);
        	channel.setLightColor(Color.BLUE);

        	android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	notificationManager.createNotificationChannel(channel);
        }
        NotificationBuilder notificationBuilder = new NotificationBuilder(context, channelId);
        notificationBuilder.setSmallIcon(2131231949);
        notificationBuilder.setContentTitle(AppConfig.appName + " Info");
        notificationBuilder.setContentText(Translations.getLine(797));
        bigTextStyle.setBigText("");
        notificationBuilder.setStyle(bigTextStyle);
        this.builder = notificationBuilder;

        this.builder.addAction(secondaryAction);
        this.builder.addAction(actionSplit);
        this.builder.addAction(actionNext);

        Intent trainerIntent = new Intent(context, TrainerUV.class);
        // Tapping the notification opens the TrainerUV activity.
        PendingIntent trainerPendingIntent = PendingIntent.getActivity(context, 0, trainerIntent, 0);
        builder.setContentIntent(trainerPendingIntent);
        
        mediaStyle = new MediaStyle();
        mediaStyle.reset();
        mediaStyle.setShowCancel();
        mediaStyle.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), 2131231209));
        mediaStyle.setMediaSession();
        mediaStyle.addAction(primaryAction);
        mediaStyle.addAction(actionSplitPause);
        mediaStyle.addAction(prevAction);
        mediaStyle.addAction(nextAction);
        // Attaches the media actions to the builder. updateContent applies it again after changing
        // action icons and titles, so that those changes reach the builder.
        mediaStyle.applyTo(this.builder);

        notifier = NotificationPoster.from(context);
        // Posts at once only while notifications for the watch are on; update checks the same.
        if(SessionController.getInstance().getTracker().getUseAndroidWearNotifications()) 
        	postNotification();
    }

    /**
     * Rebuilds the selected page for other callers without posting, and ignores prepare's result.
     * It returns the label, a colon, then the detail lines.
     */
    public final String getSummaryText() 
    {
    	Page page = pages.getSelected();
    	page.prepare();
    	page.buildText();
    	return page.getPositionLabel() + ":\n" + page.detailBuffer.toString() + "\n";
    }
    
    /**
     * Always pushes the fresh page content into the styles, builder and actions, but returns true
     * only if the body, text, header or moving state differs from the last run.
     */
    private boolean updateContent() 
    {
    	Page page = pages.getSelected();
    	if(!page.prepare()) 
    		return false;
    	
    	page.buildText();
    	boolean contentNeedsUpdate = false;
    	
    	String newBody = page.detailBuffer.toString();
    	if(!newBody.equals(lastBody)) 
    		contentNeedsUpdate = true;
    	
    	String newDetail = page.text.toString();
    	if(!newDetail.equals(lastDetail)) 
    		contentNeedsUpdate = true;
    	
    	String newHeader = page.summaryLine.toString();
    	if(!newHeader.equals(lastHeader)) 
    		contentNeedsUpdate = true;
    	
    	if(page.moving != lastPaused) 
    		contentNeedsUpdate = true;
    	
		bigTextStyle.setBigText(newBody);
    	
    	SpannableStringBuilder ssb = new SpannableStringBuilder();
    	Object[] spans = new Object[] {new StyleSpan(Typeface.BOLD)};
    	ssb.append(newHeader);
    	// The single bold span covers exactly the header that was just appended.
    	for(int i = 0; i < spans.length; i++) 
    		ssb.setSpan(spans[i], ssb.length() - newHeader.length(), ssb.length(), 0);
    	bigTextStyle.setSummaryText(ssb);

        builder.setContentTitle(newHeader);
        builder.setContentText(newDetail);
        
        // Both start/stop actions switch icon and title by moving: "Stop" while moving, "Start"
        // otherwise.
        primaryAction.icon = page.moving ? 2131231960 : 2131231958;
        primaryAction.title = page.moving ? "Stop" : "Start";
        secondaryAction.icon = page.moving ? 2131231961 : 2131231959;
        secondaryAction.title = page.moving ? "Stop" : "Start";

        StringBuilder sb = new StringBuilder();
        // Neighbour labels wrap around: with selection 4 of 5, next reads "5/ALT >> 1/SUM", and
        // with selection 0, prev reads "5/ALT << 1/SUM".
        nextAction.title = sb.append(pages.getSelected().getPositionLabel()).append(" >> ").append(pages.get(pages.selectedIndex + 1 < pages.size() ? pages.selectedIndex + 1 : 0).getPositionLabel()).toString();
        sb = new StringBuilder();
        prevAction.title = sb.append(pages.get(pages.selectedIndex - 1 >= 0 ? pages.selectedIndex - 1 : pages.size() - 1).getPositionLabel()).append(" << ").append(pages.getSelected().getPositionLabel()).toString();
        
        mediaStyle.applyTo(builder);

        // Finally remember what we have posted.
        lastBody = newBody;
        lastDetail = newDetail;
        lastHeader = newHeader;
        lastPaused = page.moving;
    	return contentNeedsUpdate;
    }
}
