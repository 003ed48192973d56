/*
 * Holds the options for a WordPress post query and turns them into a URL query string. Every
 * option starts as null, which means "not set". Setters only store values and do no checking.
 * getFilters copies each option into a map under the parameter name the server expects. It then
 * writes each non-null value as filter[name]=value, URL-encoded as UTF-8. WpService appends the
 * result straight after an endpoint path, so the string either begins with "?" or is empty. The
 * class is Serializable, so a whole query can be passed around as one object.
 */
package com.alvovo.app.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class WpQuery implements Serializable {
    /**
     * Values for setOrder.
     */
    public static final String ORDER_ASC = "ASC";
    public static final String ORDER_DESC = "DESC";
    /**
     * Values for setOrderBy. The fields store plain strings, so any other string is also accepted
     * and sent unchanged.
     */
    public static final String ORDER_BY_ID = "ID";
    public static final String ORDER_BY_AUTHOR = "author";
    public static final String ORDER_BY_TITLE = "title";
    public static final String ORDER_BY_NAME = "name";
    public static final String ORDER_BY_COMMENT_COUNT = "comment_count";
    public static final String ORDER_BY_MODIFIED = "modified";
    public static final String ORDER_BY_PARENT= "parent";
    public static final String ORDER_BY_RAND = "rand";
    public static final String ORDER_BY_MENU_ORDER = "menu_order";
    public static final String ORDER_BY_META_VALUE = "meta_value";
    public static final String ORDER_BY_META_VALUE_NUM = "meta_value_num";
    public static final String ORDER_BY_DATE = "date";
    public static final String ORDER_BY_NONE = "none";

    /**
     * Values for setPostType.
     */
    public static final String POST_TYPE_ANY = "any";
    public static final String POST_TYPE_POST = "post";
    public static final String POST_TYPE_PAGE = "page";
    public static final String POST_TYPE_ATTACHMENT = "attachment";
    public static final String POST_TYPE_REVISION = "revision";

    /**
     * Values for setPostStatus.
     */
    public static final String POST_STATUS_PUBLISHED = "publish";
    public static final String POST_STATUS_PENDING = "pending";
    public static final String POST_STATUS_DRAFT = "draft";
    public static final String POST_STATUS_AUTO_DRAFT = "auto-draft";
    public static final String POST_STATUS_FUTURE = "future";
    public static final String POST_STATUS_PRIVATE = "private";
    public static final String POST_STATUS_INHERIT = "inherit";
    public static final String POST_STATUS_TRASH = "trash";
    public static final String POST_STATUS_ANY = "any";

    /**
     * Sent as "category_name".
     */
    private String categorySlug;
    /**
     * Sent as "p", which selects a single post.
     */
    private Integer postId;
    /**
     * A null value here, or in any of the optional fields below, keeps that key out of the
     * getFilters output altogether.
     */
    private Boolean nopaging = null; // (boolean) show all posts or use pagination.
    private Integer postsPerPage = null; // (int) number of post to show per page
    private Integer postsPerArchivePage = null; // (int) number of posts to show per page - on archive pages only
    private Integer offset = null; // (int) number of post to displace or pass over.
    private Integer paged = null; // (int) number of page for pagination.
    private Integer page = null; // (int) number of page for a static front page.
    private Boolean ignoreStickyPosts = null; // (boolean) ignore sticky posts or not.
    private String keyword = null; // (string) keyword - search term.
    private String name = null; // (string) post & page - use post slug.
    private String pagename = null; // (string) page - use page slug.
    private String orderBy = null; // (string) Sort retrieved posts by parameter, one or more of: 'none', 'ID', 'title', 'modified', 'menu_order', 'name', 'author', 'date', 'rand', 'comment_count', 'meta_value', 'meta_value_num'
    private String order = null; // Designates the ascending or descending order of the orderby parameter.
    private String postStatus = null; // Show posts associated with a certain post_status
    private String postType = null; // Show posts associated with a certain post_type
    /**
     * setTags, setEitherTags, setAllTags and setTag all write this one field, so the last call
     * wins.
     */
    private String tags = null; // (string) use tag slug. Multiple tags can be combined with a comma ('tag1,tag2') to match any of them, or with a plus sign (tag1+tag2) to match all of them
    /**
     * Sent as "post__not_in" exactly as given; there is no list handling.
     */
    private String postNotIn = null;

    /**
     * Joins with commas: ["news","sport"] becomes "news,sport".
     */
    public void setTags(List<String> tags) {
        this.tags = TextUtils.join(",", tags);
    }

    public void setEitherTags(List<String> tags) {
        setTags(tags);
    }

    /**
     * Joins with plus signs: ["news","sport"] becomes "news+sport". getFilters then URL-encodes
     * the plus as "%2B", so it reaches the server as a literal plus and not as a space.
     */
    public void setAllTags(List<String> tags){
        this.tags = TextUtils.join("+", tags);
    }

    public void setTag(String tag){
        this.tags = tag;
    }

    public String getCategorySlug(){
        return categorySlug;
    }

    public void setCategorySlug(String slug){
        this.categorySlug = slug;
    }
    public WpQuery() {
    }

    /**
     * getNoPaging/setNoPaging and getNopaging/setNopaging read and write the same field, so either
     * pair can be used.
     */
    public Boolean getNoPaging() {
        return nopaging;
    }

    public void setNoPaging(Boolean nopaging) {
        this.nopaging = nopaging;
    }

    public Integer getPostsPerPage() {
        return postsPerPage;
    }

    public void setPostsPerPage(Integer postsPerPage) {
        this.postsPerPage = postsPerPage;
    }

    public Integer getPostsPerArchivePage() {
        return postsPerArchivePage;
    }

    public void setPostsPerArchivePage(Integer postsPerArchivePage) {
        this.postsPerArchivePage = postsPerArchivePage;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getPaged() {
        return paged;
    }

    public void setPaged(Integer paged) {
        this.paged = paged;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Boolean getIgnoreStickyPosts() {
        return ignoreStickyPosts;
    }

    public void setIgnoreStickyPosts(Boolean ignoreStickyPosts) {
        this.ignoreStickyPosts = ignoreStickyPosts;
    }

    public Boolean getNopaging() {
        return nopaging;
    }

    public void setNopaging(Boolean nopaging) {
        this.nopaging = nopaging;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPagename() {
        return pagename;
    }

    public void setPagename(String pagename) {
        this.pagename = pagename;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(String postStatus) {
        this.postStatus = postStatus;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public void setPostNotIn(String postIds){
        this.postNotIn = postIds;
    }

    /**
     * Replaces any earlier exclusion instead of adding to it: a value of 42 gives "42".
     */
    public void excludePostWithId(int postId){
        setPostNotIn(Integer.toString(postId));
    }

    public Integer getPostId() {
        return postId;
    }
    public void setPostId(Integer postId){
        this.postId = postId;
    }

    /**
     * Builds the query string. Example: postsPerPage=10 and order="DESC", with everything else
     * null, gives "?filter[posts_per_page]=10&filter[order]=DESC". The two pairs may come out in
     * either order, because HashMap iteration order is not fixed. Only the value is encoded; the
     * bracketed key is written as is. The checked exception can come only from URLEncoder.
     */
    public String getFilters() throws UnsupportedEncodingException {
        HashMap<String, Object> filters = new HashMap<String, Object>();
        filters.put("category_name", this.categorySlug);
        filters.put("nopaging", this.nopaging);
        filters.put("posts_per_page", this.postsPerPage);
        filters.put("posts_per_archive_page", this.postsPerArchivePage);
        filters.put("offset", this.offset);
        filters.put("paged", this.paged);
        filters.put("page", this.page);
        filters.put("ignore_sticky_posts", this.ignoreStickyPosts);
        filters.put("s", this.keyword);
        filters.put("name", this.name);
        filters.put("pagename", this.pagename);
        filters.put("post_status", this.postStatus);
        filters.put("post_type", this.postType);
        filters.put("order", this.order);
        filters.put("orderby", this.orderBy);
        filters.put("tags", this.tags);
        filters.put("post__not_in", this.postNotIn);
        filters.put("p", this.postId);


        String filtersStr = "";
        if(filters.size() > 0){
            filtersStr = "?";
            for (String name: filters.keySet()){
                // Boolean and Integer values are turned into text with toString, so true becomes
                // "true" and 10 becomes "10".
                Object filterValue = filters.get(name);
                // Null values are skipped, so unset options never reach the server.
                if(filterValue != null){
                    // Only the first pair written goes straight after "?"; each later pair is
                    // prefixed with "&".
                    if(filtersStr.equals("?")){
                        // URLEncoder turns a space into "+", so the keyword "hello world" is sent
                        // as "hello+world".
                        filtersStr += String.format("filter[%s]=%s", name, URLEncoder.encode(filterValue.toString(), "UTF-8"));
                    }
                    else {
                        filtersStr += String.format("&filter[%s]=%s", name, URLEncoder.encode(filterValue.toString(), "UTF-8"));
                    }
                }
            }
            // When every option is null, the string is still just "?". It is cleared so the caller
            // appends nothing.
            if (filtersStr.equals("?")) {
                filtersStr = "";
            }
        }
        return filtersStr;
    }

}
