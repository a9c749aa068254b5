package network.grc.wallet.testnet;

public final class BuildConfig {}
