/*
 * The clickable header row of a payment section: the group's icon and name. visible is whether
 * the section is expanded, which picks the title or the button look.
 */
package components

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.style.StyleProvider
import theme.BoxSize
import theme.Dimens

/**
 * The color default is worked out from visible at each call, so callers that pass color replace
 * both the expanded and the collapsed tint.
 */
@Composable
fun GatewayGroupHeader(
    visible: Boolean,
    @DrawableRes imageRes: Int,
    @StringRes descriptionRes: Int,
    color: Color = if (visible) {
        // Expanded (visible true): the icon takes the title style's icon color.
        StyleProvider.currentStyle().gatewayTitleStyle.iconColor.color()
    } else {
        // Collapsed: the icon takes the button style's icon color instead.
        StyleProvider.currentStyle().gatewayButtonStyle.iconColor.color()
    },
    onClick: () -> Unit,
) {
    // The whole row is the click target, and heightIn keeps it at least BoxSize.minHeight tall
    // even when icon and text are smaller.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = BoxSize.minHeight)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a null contentDescription the icon is skipped by accessibility services, so the
        // text beside it alone names the group.
        Icon(painterResource(imageRes), contentDescription = null, tint = color)
        Text(
            text = stringResource(descriptionRes),
            style = if (visible) {
                // Expanded headers use the larger label style.
                StyleProvider.currentStyle().typography.labelLarge()
            } else {
                // Collapsed headers use the medium label style, matching the button look.
                StyleProvider.currentStyle().typography.labelMedium()
            },
        )
    }
}
