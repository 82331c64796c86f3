package galmerex.com.mixtapes.view.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.model.api.Comment;
import galmerex.com.mixtapes.view.CommentsActivity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Comment rows: the default avatar and the text, decoded from its Base64 body. A comment marked
 * loadMore is the load-more row at the end; the screen's scroll listener fetches the next page.
 */
public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_LOAD_MORE = 1;

    private final CommentsActivity activity;
    private final List<Comment> comments = new ArrayList<>();
    private Bitmap avatar;

    public CommentsAdapter(CommentsActivity activity) {
        this.activity = activity;
    }

    public void setComments(List<Comment> newComments) {
        comments.clear();
        comments.addAll(newComments);
    }

    /** Appends a page in place of the load-more row. */
    public void addComments(List<Comment> newComments) {
        if (hasMore()) comments.remove(comments.size() - 1);
        comments.addAll(newComments);
    }

    public void addComment(Comment comment) {
        comments.add(comment);
    }

    /** A comment just posted goes first, as the newest. */
    public void addNewComment(Comment comment) {
        comments.add(0, comment);
    }

    /** The number of comments shown, the load-more row left out: the offset of the next page. */
    public int getCommentCount() {
        return hasMore() ? comments.size() - 1 : comments.size();
    }

    /** True when the list ends with the load-more row. */
    public boolean hasMore() {
        return !comments.isEmpty() && comments.get(comments.size() - 1).isLoadMore();
    }

    /** The picture shown beside every comment. */
    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    @Override
    public int getItemViewType(int position) {
        return comments.get(position).isLoadMore() ? TYPE_LOAD_MORE : TYPE_COMMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOAD_MORE) {
            return new LoadMoreViewHolder(inflater.inflate(R.layout.item_load_more, parent, false));
        }
        return new CommentViewHolder(inflater.inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof CommentViewHolder)) return;
        CommentViewHolder commentHolder = (CommentViewHolder) holder;
        commentHolder.tvComment.setText(decode(comments.get(position).getBody()));
        if (avatar != null) commentHolder.ivThumbnail.setImageBitmap(avatar);
    }

    /** The UTF-8 text of a Base64 body; a body that is not Base64 is shown as it is. */
    private String decode(String body) {
        if (body == null) return "";
        try {
            return new String(Base64.decode(body, Base64.DEFAULT), Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            return body;
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {

        final ImageView ivThumbnail;
        final TextView tvComment;

        CommentViewHolder(View itemView) {
            super(itemView);
            ivThumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
        }
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }
}
