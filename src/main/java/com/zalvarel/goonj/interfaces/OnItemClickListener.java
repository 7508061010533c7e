/*
 * Callback that passes the tapped Video to whatever handles the click.
 */
package com.zalvarel.goonj.interfaces;

import com.zalvarel.goonj.models.Video;

public interface OnItemClickListener {

    void onItemClick(Video video);
}
