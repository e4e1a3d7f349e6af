/*
 * Holds an article record of type 2 and converts it to and from bytes: eight variable-length
 * strings, title through note, then the publish date as a variable-length int. fromBytes and
 * toBytes must keep the same field order, because nothing in the bytes names a field.
 */
package app.model5;

import app.util.StringUtils;
import app.util.ByteArrayUtils;

import java.io.IOException;
import java.util.Date;

/**
 * Article
 */
public final class ArticleRecord extends TypedRecord {

    /** title */
    public String title;
    /** subtitle */
    public String subtitle;
    /** url */
    public String url;
    /** imageUrl */
    public String imageUrl;
    /** author */
    public String author;
    /** source */
    public String source;
    /** tag */
    public String tag;
    /** note */
    public String note;
    /** publishedAt */
    public Date publishedAt;

    public ArticleRecord() {
        super(2);
    }

    /**
     * Empty input gives null rather than a blank article, and read errors propagate as
     * IOException.
     */
    public static ArticleRecord fromBytes(byte[] bytes) throws IOException {
        ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(bytes);
        ArticleRecord article = null;
        if (reader.hasRemaining()) {
            article = new ArticleRecord();
            article.title = reader.readVarString();
            article.subtitle = reader.readVarString();
            article.url = reader.readVarString();
            article.imageUrl = reader.readVarString();
            article.author = reader.readVarString();
            article.source = reader.readVarString();
            article.tag = reader.readVarString();
            article.note = reader.readVarString();
            article.publishedAt = StringUtils.toDate(reader.readVarInt());
        }
        return article;
    }

    @Override
    public final byte[] toBytes() {
        ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
        writer.writeVarString(title);
        writer.writeVarString(subtitle);
        writer.writeVarString(url);
        writer.writeVarString(imageUrl);
        writer.writeVarString(author);
        writer.writeVarString(source);
        writer.writeVarString(tag);
        writer.writeVarString(note);
        // The date is written last through StringUtils.toInt, matching the toDate read that ends
        // fromBytes.
        writer.writeVarInt(StringUtils.toInt(publishedAt));
        return writer.buffer.toByteArray();
    }

    /**
     * Lets a caller set any type; fromBytes uses the no-argument constructor, so parsed articles
     * carry type 2.
     */
    public ArticleRecord(int type) {
        super(type);
    }
}
