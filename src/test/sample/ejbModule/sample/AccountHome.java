package sample; public class AccountHome {}
