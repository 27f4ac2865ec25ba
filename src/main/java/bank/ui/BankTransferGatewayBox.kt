/*
 * Renders the bank-transfer gateway section of a payment screen: a group header, and when shown as
 * a title, a grid of bank cells, regulation banners, a fee link and a pay button.
 * bankTransferGatewayBox picks the image store and reads the global acceptance flag, then hands
 * everything to renderContent. renderContent holds the selected gateway id in saveable state, and
 * the grid cells write to it on click. Effects and callbacks read that id back and turn it into
 * GatewayListAction events through callViewModel. Bank icons come from a shared images map, filled
 * from the memory and disk cache or by asking the store to fetch.
 */
package bank.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.regulation.model.RegulationsUI
import app.regulation.ui.ClearSelectionEvent
import app.regulation.ui.GatewayInfoEvent
import app.regulation.ui.GatewayListEvent
import app.regulation.ui.GatewayPaymentRequest
import app.regulation.ui.GatewaySelectedEvent
import app.style.StyleProvider
import components.ContentLink
import components.GatewayGroupHeader
import components.GatewayImageBox
import components.LoadingIndicator
import components.PayButton
import components.RegulationsBanner
import components.RegulationsBanner as RegulationsStateBanner
import app.config.GooglePayConfig
import eu.quarivia.pay.sdk.R
import eu.quarivia.pay.sdk.model.APGateway
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup
import java.io.File
import state.ItemState.Failed as ErrorState
import app.style.ImageCache
import state.ItemState.ImageLoading
import state.ItemState.Collected as SuccessState
import state.ItemState as UiState
import app.style.BankImagesStore
import app.style.BankImagesStore as BankImagesViewModel
import app.regulation.model.BannerPosition
import theme.Dimens
import theme.BorderWidths
import theme.Spacers
import app.usecase.UrlHasher

/**
 * Entry point for the section. In compact mode a fresh BankImagesStore is built on each call
 * rather than a scoped view model, and allAccepted is true only when the bank-transfer entry in
 * GooglePayConfig.hiddenRegulations is exactly true.
 */
@Composable
internal fun bankTransferGatewayBox(
    isTitle: Boolean,
    gateways: List<APGateway>,
    isBackEnabled: Boolean = true,
    isCompact: Boolean,
    regulations: UiState<RegulationsUI>,
    customerFee: UiState<*>,
    paymentStatus: UiState<*>,
    callViewModel: (GatewayListAction) -> Unit,
    paymentAccepted: Boolean,
    viewModel: BankImagesViewModel =
        if (isCompact) BankImagesStore() else viewModel<BankImagesViewModel>(),
    contentHeader: Int? = null
) {
    val images = viewModel.images
    val allAccepted =
        GooglePayConfig.hiddenRegulations[APGatewayPaymentGroup.BANK_TRANSFER] == true
    // Keyed on the store, so the bound reference stays the same across recompositions until the
    // store changes.
    val onFetchImage = remember(viewModel) { viewModel::fetchImage }

    renderContent(
        isTitle,
        gateways,
        images,
        regulations,
        customerFee,
        paymentStatus,
        isBackEnabled,
        allAccepted,
        onFetchImage,
        callViewModel,
        paymentAccepted,
        contentHeader,
        isCompact
    )
}

/**
 * Does the layout and holds the selection logic; the full screen is built only when isTitle is
 * true, otherwise just the header is drawn.
 */
@Composable
private fun renderContent(
    isTitle: Boolean,
    gateways: List<APGateway>,
    images: SnapshotStateMap<String, UiState<ByteArray>>,
    regulations: UiState<RegulationsUI>,
    customerFee: UiState<*>,
    paymentStatus: UiState<*>,
    isBackEnabled: Boolean,
    allAccepted: Boolean,
    onFetchImage: (String) -> Unit,
    callViewModel: (GatewayListAction) -> Unit,
    paymentAccepted: Boolean = false,
    contentHeader: Int? = null,
    isCompact: Boolean = false
) {
    // Holds the selected gatewayId, or null when nothing is picked; every event below matches it
    // against gateways by id.
    val selectedGatewayState = createSelectedGatewayState()
    val payNowAction = { selectGatewayFromState(gateways, selectedGatewayState, callViewModel) }

    Column(modifier = Modifier.testTag("bankTransferBox"), horizontalAlignment = Alignment.Start) {
        // The top banner needs regulations to be loaded and the group not yet accepted; null
        // regulations skip it.
        if (isTitle && !allAccepted) {
            regulations.getOrNull()?.let {
                RegulationsBanner(it, BannerPosition.TOP, PaddingValues(bottom = Dimens.bannerBottomPadding))
            }
        }

        GatewayGroupHeader(
            isTitle,
            R.drawable.ic_gateway_group_bank_transfer,
            R.string.gateway_group_bank_transfer,
            color =
                if (isTitle) StyleProvider.currentStyle().gatewayTitleStyle.iconColor.color()
                else StyleProvider.currentStyle().gatewayButtonStyle.iconColor.color()
        ) {
            // The header click always sends the whole list, whatever is selected.
            dispatchGatewayList(callViewModel, gateways)
        }

        if (isTitle) {
            // Back clears the local selection and tells the view model, but only while
            // isBackEnabled is true.
            BackHandler(isBackEnabled) { clearGatewaySelection(callViewModel, selectedGatewayState) }
            // A payment error drops the selection so the user has to pick a bank again.
            LaunchedEffect(paymentStatus) {
                if (paymentStatus is ErrorState) {
                    selectedGatewayState.value = null
                    callViewModel(ClearSelectionEvent)
                }
            }
            // A payment that went through also resets the selection; nothing is restored when the
            // flag drops.
            LaunchedEffect(paymentAccepted) {
                if (paymentAccepted) {
                    selectedGatewayState.value = null
                    callViewModel(ClearSelectionEvent)
                }
            }
            // Reruns whenever the selected id changes, including the first composition. A null id
            // matches no gateway, so no event is sent, while an id restored by rememberSaveable
            // sends GatewaySelectedEvent again.
            LaunchedEffect(selectedGatewayState.value) { payNowAction() }

            Spacers.SectionSpacer()
            Text(
                text = stringResource(contentHeader ?: R.string.payment_bank_transfer_content),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = StyleProvider.currentStyle().typography.labelMedium()
            )
            Spacers.ItemSpacer()

            // The style value is kept at 1 or more so the row division below can never divide by
            // zero.
            val columns = StyleProvider.currentStyle().bankGridStyle.columns.let {
                if (it > 0) it else 1
            }
            // Ceiling division: 7 gateways in 3 columns gives 7/3 = 2 plus 1 for the remainder, so
            // 3 rows.
            val rows = gateways.size / columns + if (gateways.size % columns != 0) 1 else 0
            // Cell heights plus one gap between each pair of rows: 3 rows give 3 cells and 2 gaps,
            // while 0 gateways give 0 rows and a height of 0, since rows - min(rows, 1) is never
            // negative.
            val gridHeight =
                StyleProvider.currentStyle().bankGridStyle.cellHeight * rows +
                    Dimens.gridSpacing * (rows - rows.coerceAtMost(1))
            // With a null overscroll factory the fixed-height grid shows no overscroll effect when
            // dragged.
            CompositionLocalProvider(LocalOverscrollFactory provides null) {
                bankGrid(gridHeight, columns, gateways, selectedGatewayState, regulations, images, isCompact, onFetchImage)
            }
            Spacers.SectionSpacer()

            // The middle banner is hidden only when the group is already accepted and regulations
            // loaded; its action confirms the current selection.
            if (!(allAccepted && regulations is SuccessState)) {
                RegulationsStateBanner(
                    regulations,
                    BannerPosition.MIDDLE,
                    PaddingValues(bottom = Dimens.bannerBottomPadding)
                ) {
                    confirmGatewaySelection(gateways, selectedGatewayState, callViewModel)
                }
            }

            // False whenever regulations have not loaded.
            val accepted = regulations.getOrNull()?.isAccepted() ?: false

            // The fee link is shown only once regulations loaded, and its click asks for info on
            // the selected gateway.
            if (regulations is SuccessState) {
                ContentLink(customerFee, Modifier.padding(bottom = Dimens.gridSpacing)) {
                    onPrimaryGatewayClick(gateways, selectedGatewayState, callViewModel)
                }
            }

            // The button is disabled when either part holds. First: the group is not accepted,
            // validation is requested or unknown, and the regulations are not accepted. Second:
            // blocking is true or unknown and the fee has not loaded. For example, a
            // not-yet-accepted group after a press with validationRequested true and accepted
            // false disables it.
            val enabled = !(
                !allAccepted && regulations.getOrNull()?.validationRequested?.value != false && !accepted ||
                    regulations.getOrNull()?.isBlocked() != false && customerFee !is SuccessState
                )

            // Hides the pay area when regulations or the fee failed; on hiding it waits 500 ms,
            // then fades out over 300 ms.
            AnimatedVisibility(
                visible = regulations !is ErrorState && customerFee !is ErrorState,
                enter = fadeIn(),
                exit = fadeOut(tween(durationMillis = 300, delayMillis = 500))
            ) {
                AnimatedPayContent(
                    regulations,
                    paymentStatus,
                    allAccepted,
                    accepted,
                    gateways,
                    selectedGatewayState,
                    callViewModel,
                    enabled
                )
            }

            // The bottom banner follows the same acceptance rule as the top one but is padded
            // above.
            if (!allAccepted) {
                regulations.getOrNull()?.let {
                    RegulationsBanner(
                        it,
                        BannerPosition.BOTTOM,
                        PaddingValues(top = Dimens.bannerTopPadding)
                    )
                }
            }

            LoadingIndicator()
        }
    }
}

/**
 * One bank tile. Its border color and width animate between the checked and unchecked styles as
 * the selection moves on or off this gateway.
 */
@Composable
private fun gatewayCell(
    gateway: APGateway,
    regulations: UiState<RegulationsUI>,
    selectedGatewayState: MutableState<Long?>,
    images: SnapshotStateMap<String, UiState<ByteArray>>,
    isCompact: Boolean,
    onFetchImage: (String) -> Unit
) {
    val isSelected = gateway.gatewayId == selectedGatewayState.value
    val color =
        if (isSelected) StyleProvider.currentStyle().bankGridStyle.checkedBorderColor.color()
        else StyleProvider.currentStyle().bankGridStyle.uncheckedBorderColor.color()

    val borderColor = animateColorAsState(
        targetValue = color,
        label = "borderColor"
    )
    val borderWidth = animateDpAsState(
        if (isSelected) BorderWidths.selected else BorderWidths.unselected,
        label = "borderWidth"
    )

    var modifier = Modifier
        .clip(RoundedCornerShape(StyleProvider.currentStyle().bankGridStyle.radius))
        .height(StyleProvider.currentStyle().bankGridStyle.cellHeight)
        .background(
            StyleProvider.currentStyle().bankGridStyle.backgroundColor.color(),
            RoundedCornerShape(StyleProvider.currentStyle().bankGridStyle.radius)
        )
        .border(
            BorderStroke(borderWidth.value, borderColor.value),
            RoundedCornerShape(StyleProvider.currentStyle().bankGridStyle.radius)
        )
    // While regulations are in the ImageLoading state the tile has no click handler, so the
    // selection cannot change.
    if (regulations !is ImageLoading) {
        modifier = modifier.clickable {
            selectGateway(gateway, selectedGatewayState)
        }
    }

    Box(modifier = modifier.testTag("gatewayCell_${gateway.gatewayId}")) {
        val context = LocalContext.current
        // The shared images map wins. Compact tiles never read the caches and show loading until
        // the map holds an entry for the icon URL.
        val bitmap: UiState<ByteArray> = images[gateway.iconURL] ?:
            if (!isCompact) {
                // Looks the icon up in the memory and disk caches; entries older than a day are dropped.
                val iconUrl = gateway.iconURL
                // The cache directory is global and set on first use under the app cache dir, so
                // later tiles reuse it.
                if (ImageCache.cacheDir == null) {
                    val dir = File(context.cacheDir, "autopay_sdk_image_cache")
                    ImageCache.cacheDir = dir
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                }
                // The key is the configured prefix plus the URL hash. Entries are stored as
                // prefix-timestamp, so lookups match by prefix.
                val keyPrefix = "${GooglePayConfig.cacheKeyPrefix}-${UrlHasher.hash(iconUrl)}"
                val now = System.currentTimeMillis()
                // The text after the last dash is read as the save time in milliseconds. An
                // unparsable suffix counts as 0 and so is always older than a day, and such files
                // are deleted.
                ImageCache.cacheDir?.listFiles()?.forEach { file ->
                    val timestamp = file.name.split("-").last().toLongOrNull() ?: 0L
                    if (now - timestamp > 86400000L) {
                        file.delete()
                    }
                }
                // The same one-day expiry for the memory map. The iterator's remove is used so
                // entries can be dropped while it walks the map.
                val iterator = ImageCache.memoryCache.entries.iterator()
                while (iterator.hasNext()) {
                    val timestamp = iterator.next().key.split("-").last().toLongOrNull() ?: 0L
                    if (now - timestamp > 86400000L) {
                        iterator.remove()
                    }
                }
                // Memory is checked first. A disk hit is read and copied into memory under a fresh
                // timestamp, so it lives another day there.
                val cachedBytes = ImageCache.memoryCache.entries.firstOrNull { it.key.startsWith(keyPrefix) }?.value
                    ?: ImageCache.cacheDir?.listFiles()
                        ?.firstOrNull { it.name.startsWith(keyPrefix) }
                        ?.readBytes()
                        ?.also { ImageCache.memoryCache["$keyPrefix-${System.currentTimeMillis()}"] = it }

                // A hit is written into the shared map so later compositions skip the caches. A
                // miss asks the store to fetch and shows loading meanwhile.
                if (cachedBytes != null) {
                    SuccessState(cachedBytes).also { images[gateway.iconURL] = it }
                } else {
                    onFetchImage(gateway.iconURL)
                    ImageLoading()
                }
            } else {
                ImageLoading()
            }

        // The centered name in the slot is what the image box shows when it has no image to draw,
        // going by its use here.
        GatewayImageBox(
            imageBytes = bitmap,
            modifier = Modifier
                .fillMaxSize()
                .padding(Dimens.gridSpacing),
            contentDescription = gateway.gatewayName
        ) {
            Box(modifier = Modifier.align(Alignment.Center).fillMaxSize()) {
                Text(
                    text = gateway.gatewayName,
                    modifier = Modifier.align(Alignment.Center),
                    textAlign = TextAlign.Center,
                    style = StyleProvider.currentStyle().typography.labelLarge()
                )
            }
        }
    }
}

/**
 * Adds one grid item per gateway, in list order.
 */
private fun LazyGridScope.gatewayGridItems(
    gateways: List<APGateway>,
    regulations: UiState<RegulationsUI>,
    selectedGatewayState: MutableState<Long?>,
    images: SnapshotStateMap<String, UiState<ByteArray>>,
    isCompact: Boolean,
    onFetchImage: (String) -> Unit
)  {
    gateways.forEach { gateway ->
        item {
            gatewayCell(
                gateway,
                regulations,
                selectedGatewayState,
                images,
                isCompact,
                onFetchImage
            )
        }
    }
}

/**
 * The grid gets its height from the caller, so it lays out every row at once, and it uses the same
 * gap between rows and between columns.
 */
@Composable
private fun bankGrid(
    gridHeight: Dp,
    columns: Int,
    gateways: List<APGateway>,
    selectedGatewayState: MutableState<Long?>,
    regulations: UiState<RegulationsUI>,
    images: SnapshotStateMap<String, UiState<ByteArray>>,
    isCompact: Boolean,
    onFetchImage: (String) -> Unit
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.height(gridHeight),
        verticalArrangement = Arrangement.spacedBy(Dimens.gridSpacing),
        horizontalArrangement = Arrangement.spacedBy(Dimens.gridSpacing)
    ) {
        gatewayGridItems(
            gateways,
            regulations,
            selectedGatewayState,
            images,
            isCompact,
            onFetchImage
        )
    }
}

/**
 * Only sets the id; any event is sent by the LaunchedEffect keyed on this state.
 */
private fun selectGateway(
    gateway: APGateway,
    selectedGatewayState: MutableState<Long?>
) {
    selectedGatewayState.value = gateway.gatewayId
}

/**
 * rememberSaveable lets the chosen id survive configuration changes and saved-state restore.
 */
@Composable
private fun createSelectedGatewayState(): MutableState<Long?> {
    return rememberSaveable { mutableStateOf(null) }
}

/**
 * Resets local and view-model selection together, so the two do not drift apart.
 */
private fun clearGatewaySelection(
    callViewModel: (GatewayListAction) -> Unit,
    selectedGatewayState: MutableState<Long?>
) {
    selectedGatewayState.value = null
    callViewModel(ClearSelectionEvent)
}

private fun dispatchGatewayList(
    callViewModel: (GatewayListAction) -> Unit,
    gateways: List<APGateway>
) {
    callViewModel(GatewayListEvent(gateways))
}

/**
 * Sends GatewaySelectedEvent when the stored id matches a gateway in the list, otherwise nothing.
 */
private fun confirmGatewaySelection(
    gateways: List<APGateway>,
    selectedGatewayState: MutableState<Long?>,
    callViewModel: (GatewayListAction) -> Unit
) {
    gateways.firstOrNull { it.gatewayId == selectedGatewayState.value }?.let {
        callViewModel(GatewaySelectedEvent(it))
    }
}

/**
 * Used for the selection-change effect; the matching rule is the same as above.
 */
private fun selectGatewayFromState(
    gateways: List<APGateway>,
    selectedGatewayState: MutableState<Long?>,
    callViewModel: (GatewayListAction) -> Unit
) {
    gateways.firstOrNull { it.gatewayId == selectedGatewayState.value }?.let {
        callViewModel(GatewaySelectedEvent(it))
    }
}

/**
 * Sends an info request rather than a selection, for the gateway whose id is stored.
 */
private fun onPrimaryGatewayClick(
    gateways: List<APGateway>,
    selectedGatewayState: MutableState<Long?>,
    callViewModel: (GatewayListAction) -> Unit
) {
    gateways.firstOrNull { it.gatewayId == selectedGatewayState.value }?.let { gateway ->
        callViewModel(GatewayInfoEvent(gateway))
    }
}

/**
 * Called on a pay press. Validation is always marked as requested, which feeds the banners and the
 * enabled flag. A payment request is sent only when the group or the regulations are accepted and
 * the stored id matches a gateway; with nothing selected the press only marks validation.
 */
fun acceptPayment(
    regulations: UiState<RegulationsUI>,
    allAccepted: Boolean,
    accepted: Boolean,
    gateways: List<APGateway>,
    selectedGatewayState: MutableState<Long?>,
    callViewModel: (GatewayListAction) -> Unit
) {
    regulations.getOrNull()?.validationRequested?.value = true

    if (allAccepted || accepted) {
        gateways.firstOrNull { it.gatewayId == selectedGatewayState.value }?.let { gateway ->
            callViewModel(GatewayPaymentRequest(gateway))
        }
    }
}

/**
 * The pay button's content. Its label asks for acceptance when consentGiven is false, and it is
 * dimmed as needing consent only when neither the group nor the regulations are accepted yet.
 */
@Composable
private fun AnimatedVisibilityScope.AnimatedPayContent(
    regulations: UiState<RegulationsUI>,
    paymentStatus: UiState<*>,
    allAccepted: Boolean,
    accepted: Boolean,
    gateways: List<APGateway>,
    selectedGatewayState: MutableState<Long?>,
    callViewModel: (GatewayListAction) -> Unit,
    enabled: Boolean
) {
    val payButtonText = if (regulations.getOrNull()?.consentGiven == false) {
        stringResource(R.string.pay_with_accept_button)
    } else stringResource(R.string.pay_button)

    PayButton(
        onClick = {
            acceptPayment(
                regulations,
                allAccepted,
                accepted,
                gateways,
                selectedGatewayState,
                callViewModel
            )
        },
        text = payButtonText,
        modifier = Modifier.fillMaxWidth().testTag("payButton"),
        enabled = enabled,
        loading = paymentStatus is ImageLoading,
        consentRequired = !allAccepted && !accepted
    )
}
