/*
 * List adapter that fills each post row from a WpPost: title, a shortened HTML summary, featured
 * image, author name and modified date. innerList picks the related-post layout instead of the
 * full one and also hides the image view. Rows are built fresh on each getView and filled by a
 * private view holder.
 */
package com.alvovo.app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvovo.app.R;
import com.alvovo.app.models.WpPost;
import com.alvovo.app.models.WpPosts;

import java.text.Format;
import java.text.SimpleDateFormat;

public class WpPostListAdapter extends BaseAdapter {

    private Context context;
    private WpPosts posts;
    private boolean innerList;

    public WpPostListAdapter(Context context, WpPosts posts, boolean innerList) {
        super();
        this.context = context;
        this.posts = posts;
        this.innerList = innerList;
    }

    @Override
    public int getCount() {
        return this.posts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the post id, so ids follow the posts rather than their positions.
        return this.posts.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: a new row is inflated on every call, and its tag holds the
        // position rather than the holder.
        View v = convertView;
        WpPost post = this.posts.get(position);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (innerList) {
            v = li.inflate(R.layout.wp_related_post_list_item, null);
        } else {
            v = li.inflate(R.layout.wp_post_list_item, null);
        }
        ViewHolder viewHolder = new ViewHolder(v);
        v.setTag(position);
        viewHolder.setPost(post);

        return v;
    }

    private class ViewHolder {

        private TextView postTitle;
        private TextView postSummary;
        private ImageView postImage;
        private TextView postAuthor;
        private TextView postDate;

        public void setPost(WpPost post) {
            postTitle.setText(post.getCHTitle());
            String summary = post.getCHContent();
            // Cuts the raw content before HTML parsing. A 250-character body keeps its first 200
            // characters plus "...", 203 in all; 200 or fewer are kept whole.
            if (summary.length() > 200) {
                summary = summary.subSequence(0, 200) + "...";
            }
            // findViewById gives null when the inflated layout has no post_summary view, and the
            // summary is then skipped.
            if (postSummary != null) {
                postSummary.setText(Html.fromHtml(summary));
            }

            if (post.getFeaturedImage() != null) {
                // Cleared first so the row shows no drawable until the image loader finishes; the
                // load still starts when innerList has hidden the view.
                postImage.setImageDrawable(null);
                if (innerList) {
                    postImage.setVisibility(View.GONE);
                }
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(post.getFeaturedImage().getSource(), postImage);
            }

            // Formats the modified date as two-digit day, two-digit month and four-digit year
            // separated by dots, in the default locale and time zone.
            Format formatter = new SimpleDateFormat("dd.MM.yyyy");
            String date = formatter.format(post.getModified());
            postDate.setText(date);
            postAuthor.setText(post.getAuthor().getName());
        }

        public ViewHolder(View view) {
            this.postTitle = (TextView) view.findViewById(R.id.post_title);
            this.postSummary = (TextView) view.findViewById(R.id.post_summary);
            this.postImage = (ImageView) view.findViewById(R.id.post_image);
            this.postAuthor = (TextView) view.findViewById(R.id.post_author);
            this.postDate   = (TextView) view.findViewById(R.id.post_date);
        }
    }
}
