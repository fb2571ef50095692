/*
 * Decides whether one style sheet rule applies to an element by comparing the selector against the
 * element's id, tag and class list. SvgRenderer calls matches for every rule on every element it
 * draws.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg.css;

import android.text.TextUtils;

import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg.AvatarData;

/**
 * One style sheet rule with a simple selector: "*", "tag", ".class", "#id" or "tag.class".
 */
public class SvgStyleRule {
    public String selector;
    public AvatarData.SvgStyleable style;

    public SvgStyleRule(String selector, AvatarData.SvgStyleable style) {
        this.selector = selector;
        this.style = style;
    }

    public boolean matches(AvatarData.SvgElement element) {
        if (TextUtils.isEmpty(selector)) {
            return false;
        }
        if ("*".equals(selector)) {
            return true;
        }
        if (selector.startsWith("#")) {
            return selector.substring(1).equals(element.id);
        }
        // The selector splits at the first dot. path.skin needs tag path and class skin, while
        // .skin leaves the tag empty and so accepts any tag.
        int dot = selector.indexOf('.');
        String tag = dot < 0 ? selector : selector.substring(0, dot);
        if (!tag.isEmpty() && !tag.equals(element.tag)) {
            return false;
        }
        return dot < 0 || element.classNames.contains(selector.substring(dot + 1));
    }
}
