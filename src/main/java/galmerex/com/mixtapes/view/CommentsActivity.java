/*
 * Shows one mixtape's comments, loads them from the API in pages of ten, and posts new comments.
 * onCreate reads the mixtape id and title, greys out sending for users whose post status is "0",
 * and sets up the list with a paging scroll listener. It then fetches the first page. Requests
 * send a JSON list of named parameters as a text/plain body. The busy field is shared by
 * CommentScrollListener and CommentsCallback, so only one page request runs at a time. A comment
 * is Base64-encoded before sending and is added to the list only after the server accepts it.
 */
package galmerex.com.mixtapes.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.joanzapata.iconify.widget.IconTextView;

import galmerex.com.mixtapes.network.ApiClient;
import galmerex.com.mixtapes.model.api.Comment;
import galmerex.com.mixtapes.model.api.Param;
import galmerex.com.mixtapes.model.api.ParamRoot;
import galmerex.com.mixtapes.model.api.User;
import galmerex.com.mixtapes.view.adapter.CommentsAdapter;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CommentsActivity extends BaseActivity {

    /**
     * Intent keys; a missing id reads as 0 and the title is passed through Html.fromHtml.
     */
    public static String EXTRA_MIXTAPE_ID = "extra_mixtape_id";
    public static String EXTRA_MIXTAPE_TITLE = "extra_mixtape_title";

    /**
     * Package-private so CommentsActivity$$ViewBinder can assign them directly.
     */
    @Bind(R.id.et_comment)            EditText edtComment;
    @Bind(R.id.btn_send)  IconTextView btnSend;
    @Bind(R.id.iv_background)    ImageView ivBackground;
    @Bind(R.id.iv_no_comments_found)  ImageView ivNoCommentsFound;

    CommentsAdapter commentAdapter;
    ProgressBar loadingBar;

    /**
     * Set by the scroll listener before a page request and cleared by CommentsCallback on success
     * and failure.
     */
    boolean busy = false;
    /**
     * totalCount holds the item count the scroll listener last saw.
     */
    int pageOffset, pageLimit, totalCount;

    private int mixtapeId;
    /**
     * Created lazily on the first submit and reused after that.
     */
    private ProgressDialog progressDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // Only invoked on Lolipop (API21) and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        Intent intent = getIntent();
        mixtapeId = intent.getIntExtra(EXTRA_MIXTAPE_ID, 0);
        String mixtapeTitle = intent.getStringExtra(EXTRA_MIXTAPE_TITLE);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            // Html.fromHtml turns markup or entities in the title into displayed text.
            actionBar.setTitle(Html.fromHtml(mixtapeTitle));
        }

        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        User user = getUserData();
        // A post status of "0" disables and greys the send button. A null status leaves it
        // enabled.
        if(user.getPostStatus() != null && user.getPostStatus().equals("0") ) {
            btnSend.setEnabled(false);
            btnSend.setTextColor(Color.DKGRAY);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        commentAdapter = new CommentsAdapter(this);
        recyclerView.setAdapter(commentAdapter);
        // The listener needs the layout manager to know the last visible position.
        recyclerView.addOnScrollListener(new CommentScrollListener(this, linearLayoutManager));

        loadBackgroundImages();
        // false means this first page replaces the list rather than adding to it.
        fetchComments(false);
    }

    //Loading Background Images
    private void loadBackgroundImages() {
        // Load Background image
        Glide.with(this).load(R.drawable.bg_tracks).into(ivBackground);

        // The thumb picture is decoded as a 500×500 centre-cropped bitmap and goes to the adapter
        // as the comment avatar, not into a view.
        Glide.with(this)
                .load(R.drawable.comment_thumb)
                .asBitmap()
                .centerCrop()
                .into(new BackgroundImageTarget(this, 500, 500));
    }

    public void fetchComments(boolean isRefresh) {
        // Request Body
        List<Param> params = new ArrayList<>();

        Param albumIdParam = new Param();
        albumIdParam.setName("album_id");
        albumIdParam.setParam_type("IN");
        albumIdParam.setValue(String.valueOf(mixtapeId));

        Param offsetParam = new Param();
        offsetParam.setName("moffset");
        offsetParam.setParam_type("IN");
        // The offset is the number of comments already held. For example, 20 held gives moffset
        // 20, and with mlimit 10 the server returns comments 21–30.
        offsetParam.setValue(String.valueOf(commentAdapter.getCommentCount()==0?0:commentAdapter.getCommentCount()));

        Param limitParam = new Param();
        limitParam.setName("mlimit");
        limitParam.setParam_type("IN");
        limitParam.setValue(String.valueOf(10));

        params.add(albumIdParam);
        params.add(offsetParam);
        params.add(limitParam);

        ParamRoot paramRoot = new ParamRoot();
        paramRoot.setParams(params);

        // Gson turns the parameter list into JSON, which is sent as a plain-text body.
        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), new Gson().toJson(paramRoot));

        ApiClient.getService()
                .getComments("YOUR_API_KEY", requestBody)
                .enqueue(new CommentsCallback(this, isRefresh));
    }

    public void onCommentsLoaded(List<Comment> comments, boolean isRefresh) {
        // A load-more request appends to the list; the first load replaces it.
        if(isRefresh) {
            commentAdapter.addComments(comments);
        } else {
            commentAdapter.setComments(comments);

        }

        // Show Load more
        if(comments.size()==10) {
            Comment comment = new Comment();
            comment.setLoadMore(true);
            commentAdapter.addComment(comment);
        }

        commentAdapter.notifyDataSetChanged();

        updateEmptyView();
    }

    public void updateEmptyView() {
        // The "no comments" picture shows only when the adapter has no items at all.
        ivNoCommentsFound.setVisibility(commentAdapter.getItemCount()>0? View.GONE:View.VISIBLE);
    }

    /// Button Send
    public void submitComment(View view) throws UnsupportedEncodingException {
        // Empty or whitespace-only input is ignored before any network call.
        if(edtComment.getText().toString().trim().isEmpty()) return;

        // if anonymous user then open the signin dialog box
        if(isAnonymousUser()) {
            // Anonymous users are asked to sign in and nothing is sent.
            showSignInDialog();

        } else {

            // The UTF-8 bytes are Base64-encoded. DEFAULT flags wrap long output into lines and
            // end it with a newline.
            String encodedText = Base64.encodeToString(edtComment.getText().toString().getBytes("UTF-8"), Base64.DEFAULT);
            // This local copy carries the same encoded body and is shown in the list once the
            // server accepts the post.
            Comment comment = new Comment();
            comment.setAlbum_id(String.valueOf(mixtapeId));
            comment.setUser_id(getUserData().getUserId());
            comment.setBody(encodedText);

            // Request Body
            List<Param> params = new ArrayList<>();

            Param albumIdParam = new Param();
            albumIdParam.setName("album_id");
            albumIdParam.setParam_type("IN");
            albumIdParam.setValue(String.valueOf(mixtapeId));

            Param userIdParam = new Param();
            userIdParam.setName("user_id");
            userIdParam.setParam_type("IN");
            userIdParam.setValue(getUserData().getUserId());

            Param postParam = new Param();
            postParam.setName("post");
            postParam.setParam_type("IN");
            postParam.setValue(encodedText);

            params.add(albumIdParam);
            params.add(userIdParam);
            params.add(postParam);

            ParamRoot paramRoot = new ParamRoot();
            paramRoot.setParams(params);
            // Only the submit request sets the "resource" wrapper; the fetch request leaves it
            // unset.
            paramRoot.setWrapper("resource");

            okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), new Gson().toJson(paramRoot));

            // Call Service
            ApiClient.getService()
                    .submitComment("YOUR_API_KEY", requestBody)
                    .enqueue(new SubmitCommentCallback(this, comment));

            // The dialog is shown after enqueue. The callback runs later on the main thread, so it
            // always hides a dialog that is already showing.
            showSubmitProgress();
        }
    }

    // Progress
    private void showSubmitProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.submitting_comment));
        }
        progressDialog.show();
    }

    final void hideSubmitProgress() {
        // Safe to call when the dialog was never created or is already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isAnonymousUser() {
        // Compares against the id CategoriesActivity gives the anonymous user on first launch.
        return getUserData().getUserId().equals("anonymous_user_id");
    }

    private void showSignInDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.sign_in_to_comment));
        builder.setPositiveButton(getString(android.R.string.ok),new SignInDialogListener(this));
        builder.setNegativeButton(getString(android.R.string.cancel),null);
        builder.show();
    }

    public void openSignIn() {
        Intent intent = new Intent(this,SignInActivity.class);
        // Asks SignInActivity to close itself after sign-in, which returns the user here.
        intent.putExtra(SignInActivity.EXTRA_EXIT_AFTER_SIGNIN,true);
        startActivity(intent);
    }

    /** Fetches the next page once the load-more row comes into view. */
    static class CommentScrollListener extends RecyclerView.OnScrollListener {

        private final CommentsActivity activity;
        private final LinearLayoutManager layoutManager;

        CommentScrollListener(CommentsActivity activity, LinearLayoutManager layoutManager) {
            this.activity = activity;
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // For example, with 11 items, a last visible position of 10 meets 11 − 1 and triggers
            // the next page, provided no request is running and the adapter reports more.
            activity.totalCount = layoutManager.getItemCount();
            if (!activity.busy && activity.commentAdapter.hasMore()
                    && layoutManager.findLastVisibleItemPosition() >= activity.totalCount - 1) {
                activity.busy = true;
                activity.fetchComments(true);
            }
        }
    }

    static class CommentsCallback implements Callback<List<Comment>> {

        private final CommentsActivity activity;
        private final boolean isRefresh;

        CommentsCallback(CommentsActivity activity, boolean isRefresh) {
            this.activity = activity;
            this.isRefresh = isRefresh;
        }

        @Override
        public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {
            // A late response after finishing is ignored. Otherwise busy is cleared and the
            // loading bar hidden on every path.
            if (activity.isFinishing()) return;
            activity.busy = false;
            activity.loadingBar.setVisibility(View.GONE);
            if (response.isSuccessful() && response.body() != null) {
                activity.onCommentsLoaded(response.body(), isRefresh);
            } else {
                // A failed or empty response still updates the empty-state picture.
                activity.updateEmptyView();
            }
        }

        @Override
        public void onFailure(Call<List<Comment>> call, Throwable t) {
            if (activity.isFinishing()) return;
            activity.busy = false;
            activity.loadingBar.setVisibility(View.GONE);
            activity.updateEmptyView();
        }
    }

    /** The comment sent shows first in the list once the server took it. */
    static class SubmitCommentCallback implements Callback<ResponseBody> {

        private final CommentsActivity activity;
        private final Comment comment;

        SubmitCommentCallback(CommentsActivity activity, Comment comment) {
            this.activity = activity;
            this.comment = comment;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Non-2xx answers are routed to onFailure, so they hide the dialog and show the same
            // toast as a network error.
            if (!response.isSuccessful()) {
                onFailure(call, new Exception("HTTP " + response.code()));
                return;
            }
            activity.hideSubmitProgress();
            activity.edtComment.setText("");
            // The text box is cleared and the comment added only on success, so a failed post
            // keeps the typed text.
            activity.commentAdapter.addNewComment(comment);
            activity.commentAdapter.notifyDataSetChanged();
            activity.updateEmptyView();
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            activity.hideSubmitProgress();
            Toast.makeText(activity, activity.getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /** The comment_thumb picture, the avatar beside each comment. */
    static class BackgroundImageTarget extends SimpleTarget<Bitmap> {

        private final CommentsActivity activity;

        BackgroundImageTarget(CommentsActivity activity, int width, int height) {
            // The 500×500 size tells Glide what size to decode the bitmap at.
            super(width, height);
            this.activity = activity;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // The list is redrawn so rows already on screen pick up the avatar.
            activity.commentAdapter.setAvatar(resource);
            activity.commentAdapter.notifyDataSetChanged();
        }
    }

    static class SignInDialogListener implements DialogInterface.OnClickListener {

        private final CommentsActivity activity;

        SignInDialogListener(CommentsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The OK button opens sign-in; cancel only closes the dialog.
            activity.openSignIn();
        }
    }
}
