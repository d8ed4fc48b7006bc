package app.rewards

/**
 * The base of the reward commands. The reward helpers (RewardProcessor, RewardsInProgressEnricher,
 * TransactionDetailSplitter) extend it only for their companion functions, so it declares nothing.
 */
abstract class BaseCommand
