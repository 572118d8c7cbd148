/*
 * Shows one chat conversation identified by chatKey and keeps it in step with the server by
 * repeatedly sending the same "chat" request with an empty message. A typed message goes through
 * that same request, and every message from either side is inserted into the local database before
 * being appended to the adapter. onResume reloads the latest 100 stored messages and starts
 * polling immediately, onPause shuts the executor down, and each reply may reset the poll period.
 * Scrolling to the top pages older messages from the database, 100 at a time.
 */
package app.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.ApiEndpoints;
import app.data.AppConfig;
import app.data.AppDatabase;
import app.data.StatsStore;
import app.model.ChatItem;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import app.share.AppLogger;
import app.share.DialogUtil;
import app.share.ToastUtil;
import api.ApiErrorHandler;
import util.SpacingItemDecoration;
import app.ui.adapter.ChatAdapter;
import com.afollestad.materialdialogs.MaterialDialog;

public class ChatFragment extends BaseFragment
        implements View.OnClickListener {
    /**
     * Replaced rather than reused: each start creates a new executor, and stopPolling shuts down
     * only the current one.
     */
    private ScheduledExecutorService pollExecutor;
    /**
     * Seconds between polls, read from config, read again in createContentView, and replaced by
     * any positive chat_interval from the server.
     */
    private int pollIntervalSeconds = AppConfig.getInstance().getChatInterval();        //seconds
    private MaterialDialog errorDialog;
    private EditText messageInput;

    private RecyclerView chatList;
    private ChatAdapter chatAdapter;
    private FloatingActionButton sendButton;
    private String label;
    private String iconUrl;
    private String chatKey;
    /**
     * Makes only the first resume jump to the newest message without animation; later resumes
     * scroll smoothly.
     */
    private boolean firstLoad = true;
    /**
     * Cleared once a history page comes back empty, which stops further database loads until the
     * next onResume.
     */
    private boolean hasMoreHistory = true;
    /**
     * Passed to the parent ChatTabsFragment when refreshing its badge.
     */
    private int chatNumber = 0;

    /**
     * Long-click handler: copies the message text, and shows the toast only when a clipboard
     * service is available.
     */
    private void copyMessage(Object item, int position, View anchor) {
        String copiedText = ((ChatItem) item).getMessage();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = android.content.ClipData.newPlainText("text copied", copiedText);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            ToastUtil.showInfo(context, "Teks disalin");
        }
    }

    /**
     * Runs on the executor thread each period, and sends the poll only while online.
     */
    private Runnable pollTask = () -> pollChat();

    private void pollChat(){
        if(activityHelper.isOnline()){
            sendMessage("");
        }
    }

    /**
     * An empty message means a poll: no progress indicator, no local insert of an outgoing
     * message, and replies counted as unread.
     */
    private void sendMessage(String message){
        if(activityHelper.isOnline()){
            if(!TextUtils.isEmpty(message)){
                showProcessingProgress();
            }

            HashMap params = new RequestParamsBuilder(context).buildRequest("chat");
            params.put("msg",message);
            params.put("chat_key",chatKey);

            RequestSender requestSender = new RequestSender();
            requestSender.requestAsync(context,
                    ApiEndpoints.getInstance().getChatUrl(),
                    params,
                    new RequestSender.ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            try{
                                hideProgress();
                                int code = data.getInt("error_code");
                                if(code == 0){
                                    // Only after the server accepts a typed message is it cleared
                                    // from the input and stored with the user's name and current
                                    // time, as view type 1.
                                    if(!TextUtils.isEmpty(message)){
                                        messageInput.setText("");
                                        String datetime = uiHelper.getCurrentDateTime();
                                        String name = prefs.getUsername();
                                        int id = (int) AppDatabase.getInstance().insertChat(message,datetime,name,chatKey);
                                        ArrayList<ChatItem> list = new ArrayList<>();
                                        list.add(new ChatItem(id,message,name,datetime,1));
                                        chatAdapter.appendItems(list);
                                        chatList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                                    }

                                    JSONArray result = data.optJSONArray("result");
                                    if(result != null && result.length() > 0){
                                        ArrayList<ChatItem> list = new ArrayList<>();
                                        for(int i = 0; i < result.length(); i++){
                                            JSONObject chatJson = result.getJSONObject(i);
                                            String datetime = chatJson.getString("datetime");
                                            String msg = chatJson.getString("msg");
                                            // Server entries are stored with an empty name under
                                            // their own chat_key, falling back to this screen's
                                            // key; they get type 0 on a poll and type 1 when they
                                            // come back with a sent message.
                                            int id = (int)AppDatabase.getInstance().insertChat(msg,datetime,"",chatJson.optString("chat_key",chatKey));
                                            list.add(new ChatItem(id,msg,"",datetime,TextUtils.isEmpty(message) ? 0 : 1));
                                        }
                                        // Only poll replies add to the unread count and refresh
                                        // the parent badge; replies to a sent message do not.
                                        if(TextUtils.isEmpty(message)){
                                            StatsStore.getInstance().addChats(chatKey,result.length());
                                            ((ChatTabsFragment)getParentFragment()).refreshBadge(chatNumber);
                                        }
                                        chatAdapter.appendItems(list);
                                        chatList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                                    }

                                    int interval = data.getInt("chat_interval");
                                    if(interval > 0){
                                        pollIntervalSeconds = interval;
                                        // Every successful reply with a positive interval rebuilds
                                        // the executor while the screen is resumed. The old one is
                                        // shut down first so two schedules never run side by side;
                                        // a reply after onPause only keeps the interval for onResume.
                                        if(isResumed()){
                                            stopPolling();
                                            startPolling(pollIntervalSeconds);
                                        }
                                    }
                                }else{
                                    // Keeps at most one error dialog on screen, so repeated
                                    // failing polls do not stack dialogs.
                                    if(errorDialog == null || !errorDialog.isShowing()){
                                        errorDialog = ApiErrorHandler.handleError(context, data);
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                ToastUtil.showInfo(context,e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            hideProgress();
                            ToastUtil.showInfo(context,errorMessage);
                        }
                    });
        }else{
            DialogUtil.showNoInternetToast(context);
        }
    }

    /**
     * First run after delay seconds, then every pollIntervalSeconds. onResume passes 0 to poll at
     * once; a reply passes the interval so the next poll waits a full period, e.g. 10 gives runs
     * at 10, 20, 30 seconds.
     */
    private void startPolling(int delay) {
        pollExecutor = Executors.newSingleThreadScheduledExecutor();
        pollExecutor.scheduleAtFixedRate(pollTask, delay, pollIntervalSeconds, TimeUnit.SECONDS);
    }

    /**
     * With default executor settings, shutdown cancels pending periodic runs but does not
     * interrupt a poll that is already running.
     */
    private void stopPolling() {
        if (pollExecutor != null) {
            pollExecutor.shutdown();
        }
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat,container,false);

        pollIntervalSeconds = AppConfig.getInstance().getChatInterval();
        Bundle bundle = getArguments();
        if(bundle != null){
            chatKey = bundle.getString("key");
            chatNumber = bundle.getInt("number",0);
        }

        messageInput = view.findViewById(R.id.pesan);

        chatList = view.findViewById(R.id.rv);
        chatList.setLayoutManager(new LinearLayoutManager(context));
        chatList.addItemDecoration(new SpacingItemDecoration(uiHelper.dpToPx(4.0F)));

        chatAdapter = new ChatAdapter(context);
        chatAdapter.setOnItemLongClickListener((item, position, anchor) ->
                copyMessage(item, position, anchor)
        );
        chatList.setAdapter(chatAdapter);
        // Loads older history when the list settles with its first row visible.
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean loading = false;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (firstVisibleItem == 0 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The database read runs inside this callback, and the flag stops a nested
                        // trigger while a page is being prepended.
                        if(!loading && hasMoreHistory){
                            loading = true;
                            // Asks for up to 100 messages older than the adapter's first id; an
                            // empty or null result marks history as exhausted.
                            ArrayList<ChatItem> list = AppDatabase.getInstance().getChatMessages(100,chatAdapter.getFirstId(),chatKey);
                            if(list != null && list.size() > 0){
                                chatAdapter.prependItems(list);
                            }else{
                                hasMoreHistory = false;
                            }
                            loading = false;
                        }
                    }
                }
            }
        });

        sendButton = view.findViewById(R.id.send);
        sendButton.setOnClickListener(this);

        return view;
    }

    public String getIconUrl(){
        return iconUrl;
    }

    public void setIconUrl(String iconUrl){
        this.iconUrl = iconUrl;
    }

    public String getLabel(){
        return label;
    }

    @Override
    public void onClick(View v) {
        // The chat is marked read and the badge refreshed before the text is checked, so even a
        // tap with an empty field clears the unread count.
        if(v == sendButton){
            //mark chat as read
            StatsStore.getInstance().markChatRead(chatKey);
            ((ChatTabsFragment)getParentFragment()).refreshBadge(chatNumber);

            String msg = messageInput.getText().toString().trim();
            if(msg.length() == 0){
                ToastUtil.showInfo(context,"Silakan tulis pesan Anda");
                return;
            }

            sendMessage(msg);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        stopPolling();

        AppLogger.log("iki di pause ya");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the list from the database on every resume, so messages stored while paused
        // appear and history paging starts over.
        hasMoreHistory = true;
        chatAdapter.clearItems();
        // Passing no first id returns the newest page, unlike the scroll load, which passes the
        // adapter's first id.
        ArrayList<ChatItem> list = AppDatabase.getInstance().getChatMessages(100,null,chatKey);
        if(list != null && list.size() > 0){
            chatAdapter.prependItems(list);
            int lastPosition = chatAdapter.getItemCount() - 1;
            if(firstLoad){
                chatList.scrollToPosition(lastPosition);
                firstLoad = false;
            }else{
                chatList.smoothScrollToPosition(lastPosition);
            }
        }

        // Polling starts here and stops in onPause, so requests run only while the screen is
        // resumed.
        startPolling(0);
    }

    public void setLabel(String label){
        this.label = label;
    }
}
